/*
 * Describes where and how a resource is available: the resource itself, a point place and an
 * area-served place, an address, free-text description, type, times and access restrictions, and
 * up to three contact names, two phones, a fax and an email. Every value is reached through plain
 * getters and setters with no validation. Several accessor names differ from the field names they
 * read, so mappings and callers must use the accessor names.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.spatial.address.PlaceHDO;
import com.galmetro.ia.util.AddressVO;

public class AvailabilityHDO {
  private ResourceHDO resource;
  /**
   * Read and written through getDeliveryPoint and setDeliveryPoint, not a venue-named accessor.
   */
  private PlaceHDO venue_address_point; // Pick correct type from Geometry namespace
  private PlaceHDO area_served;

  /**
   * Each text field below starts null, so callers must allow for unset contacts and descriptions.
   */
  private String description = null;
  private String contact_name = null;
  private String contact_name_2 = null;
  private String contact_name_3 = null;
  private String contact_phone = null;
  private String contact_phone_2 = null;
  private String contact_fax = null;
  private String contact_email = null;
  private String availability_type = null;
  private String availability_times = null;
  private String access_restrictions = null;
  /**
   * Starts as a fresh AddressVO so getDeliveryAddress returns an object on a new instance; it is
   * exposed as the delivery address.
   */
  private AddressVO venue = new AddressVO();

  public AvailabilityHDO() {
  }

  /**
   * Sets only the resource and the two places; every string stays null and the address keeps its
   * fresh AddressVO.
   */
  public AvailabilityHDO(ResourceHDO resource,  PlaceHDO venue_address_point, PlaceHDO area_served) {
    this.resource = resource;
    this.venue_address_point = venue_address_point;
    this.area_served = area_served;
  }

  public ResourceHDO getResource() {
    return this.resource;
  }

  public void setResource(ResourceHDO new_resource) {
    this.resource = new_resource;
  }

  public PlaceHDO getDeliveryPoint() {
    return venue_address_point;
  }

  /**
   * Replaces the point set by the three-argument constructor.
   */
  public void setDeliveryPoint(PlaceHDO new_place) {
    this.venue_address_point = new_place;
  }

  public PlaceHDO getAreaServed() {
    return area_served;
  }

  public void setAreaServed(PlaceHDO new_place) {
    this.area_served = new_place;
  }

  public String getDescription() {
    return this.description;
  }

  public void setDescription(String new_description) {
    this.description = new_description;
  }

  public String getAvailabilityType() {
    return this.availability_type;
  }

  public void setAvailabilityType(String new_availability_type) {
    this.availability_type = new_availability_type;
  }

  public String getAvailabilityTimes() {
    return this.availability_times;
  }

  public void setAvailabilityTimes(String new_availability_times) {
    this.availability_times = new_availability_times;
  }

  public String getAccessRestrictions() {
    return this.access_restrictions;
  }

  public void setAccessRestrictions(String new_access_restrictions) {
    this.access_restrictions = new_access_restrictions;
  }

  /**
   * Returns the held AddressVO object rather than a copy.
   */
  public AddressVO getDeliveryAddress() {
    return venue;
  }

  public void setDeliveryAddress(AddressVO new_venue_address) {
    this.venue = new_venue_address;
  }

  public String getContactName() {
    return this.contact_name;
  }

  public void setContactName(String new_contact_name) {
    this.contact_name = new_contact_name;
  }

  public String getContactName2() {
    return this.contact_name_2;
  }

  public void setContactName2(String new_contact_name_2) {
    this.contact_name_2 = new_contact_name_2;
  }

  public String getContactName3() {
    return this.contact_name_3;
  }

  public void setContactName3(String new_contact_name_3) {
    this.contact_name_3 = new_contact_name_3;
  }

  public String getContactPhone() {
    return this.contact_phone;
  }

  public void setContactPhone(String new_contact_phone) {
    this.contact_phone = new_contact_phone;
  }

  public String getContactPhone2() {
    return this.contact_phone_2;
  }

  public void setContactPhone2(String new_contact_phone_2) {
    this.contact_phone_2 = new_contact_phone_2;
  }

  public String getContactFax() {
    return this.contact_fax;
  }

  public void setContactFax(String new_contact_fax) {
    this.contact_fax = new_contact_fax;
  }

  public String getContactEmail() {
    return this.contact_email;
  }

  public void setContactEmail(String new_contact_email) {
    this.contact_email = new_contact_email;
  }
}
