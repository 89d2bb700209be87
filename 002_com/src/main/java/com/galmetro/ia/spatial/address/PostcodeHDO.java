/*
 * A postcode made of an outcode and an incode, optionally linked to its post town, its locality,
 * and its main and dependent thoroughfares, with a type and a delivery point count. Its normalised
 * name is the two parts joined by a space, then trimmed and lower-cased by PlaceHDO. That name is
 * rebuilt whenever either part is set. toString shows the same two parts in their original case.
 */
package com.galmetro.ia.spatial.address;

/**
 * A postcode, with its post town, locality and thoroughfares.
 */

public class PostcodeHDO extends PlaceHDO {

  private String postcode_outcode = null;
  private String postcode_incode = null;
  private String postcode_type = null;
  private PostTownNameHDO post_town = null;
  private LocalityNameHDO locality = null;
  private ThoroughfareNameHDO thoroughfare = null;
  private ThoroughfareNameHDO dependent_thoroughfare = null;
  /**
   * Kept as a Long wrapper so that an unknown count can stay null.
   */
  private Long delivery_point_count = null;

  public PostcodeHDO() { }

  public PostcodeHDO(String postcode_outcode,String postcode_incode) {
    this.postcode_outcode=postcode_outcode;
    this.postcode_incode=postcode_incode;
    // Example: outcode "AB1" and incode "2CD" give the normalised name "ab1 2cd".
    setNormalisedPlaceName(new String(postcode_outcode+" "+postcode_incode).toLowerCase());
  }

  /**
   * Sets no PAF key; the linked places are held by reference, so changes to them are visible
   * through this postcode.
   */
  public PostcodeHDO( String postcode_outcode, String postcode_incode, String postcode_type, PostTownNameHDO post_town, 
                       LocalityNameHDO locality, ThoroughfareNameHDO thoroughfare, ThoroughfareNameHDO dependent_thoroughfare, 
                       Long delivery_point_count) {

    this.postcode_outcode=postcode_outcode;
    this.postcode_incode=postcode_incode;
    this.postcode_type=postcode_type;
    this.post_town=post_town;
    this.locality=locality;
    this.thoroughfare=thoroughfare;
    this.dependent_thoroughfare = dependent_thoroughfare;
    this.delivery_point_count = delivery_point_count;
    setNormalisedPlaceName(new String(postcode_outcode+" "+postcode_incode).toLowerCase());
  }

  public String getPostcodeIncode() {
    return postcode_incode;
  }

  /**
   * Rebuilds the normalised name from the current outcode and the new incode, so when parts are
   * set one at a time the name is complete only after both setters have run.
   */
  public void setPostcodeIncode(String postcode_incode) {
    this.postcode_incode=postcode_incode;
    setNormalisedPlaceName(new String(postcode_outcode+" "+postcode_incode).toLowerCase());
  }

  public String getPostcodeOutcode() {
    return postcode_outcode;
  }

  /**
   * Rebuilds the normalised name from the new outcode and the current incode, mirroring
   * setPostcodeIncode.
   */
  public void setPostcodeOutcode(String postcode_outcode) {
    this.postcode_outcode=postcode_outcode;
    setNormalisedPlaceName(new String(postcode_outcode+" "+postcode_incode).toLowerCase());
  }

  public String getPostcodeType() {
    return postcode_type;
  }

  public void setPostcodeType(String postcode_type) {
    this.postcode_type=postcode_type;
  }

  public PostTownNameHDO getPostTown() {
    return post_town;
  }

  public void setPostTown(PostTownNameHDO post_town) {
    this.post_town=post_town;
  }

  public LocalityNameHDO getLocality() {
    return locality;
  }

  public void setLocality(LocalityNameHDO locality) {
    this.locality=locality;
  }

  public ThoroughfareNameHDO getThoroughfare() {
    return thoroughfare;
  }

  public void setThoroughfare(ThoroughfareNameHDO thoroughfare) {
    this.thoroughfare=thoroughfare;
  }

  public ThoroughfareNameHDO getDependentThoroughfare() {
    return dependent_thoroughfare;
  }

  public void setDependentThoroughfare(ThoroughfareNameHDO dependent_thoroughfare) {
    this.dependent_thoroughfare=dependent_thoroughfare;
  }

  public Long getDeliveryPointCount() {
    return delivery_point_count;
  }

  public void setDeliveryPointCount(Long delivery_point_count) {
    this.delivery_point_count=delivery_point_count;
  }

  /**
   * Return a human readable version of this Postcode
   */
  @Override
  public String toString() {
    return "Postcode: "+postcode_outcode+" "+postcode_incode;
  }

}
