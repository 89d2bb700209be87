/*
 * Extends ResourceHDO with an index string and six administrative strings: area, sector,
 * institution type, status, region and jurisdiction, each reached through a plain getter and
 * setter with no checking. The two lists start as empty ArrayLists, so neither is null on a new
 * entry.
 */
package com.galmetro.ia.resources;

import java.util.ArrayList;
import java.util.List;

public class DirectoryEntryHDO extends ResourceHDO {

  private String index_string; // Holding - indexed json or id of summary data
  private String description; // Copied in from resource - move to summary
  private List meeting_schedule = new ArrayList();

  private String administrative_area; // North American term - can be used in UK to store local authority area etc.
  private String sector;
  private String institution_type;
  private String administrative_status; // Active, Suspended etc
  private String region;
  private String jurisdiction;

  private List links = new ArrayList();

  protected void finalize() {
  }

  public String getIndexString() {
    return index_string;
  }

  /**
   * Stores the string as given; no parsing or format check happens here.
   */
  public void setIndexString(String new_index_string) {
    this.index_string = new_index_string;
  }


  public String getAdministrativeArea() {
    return this.administrative_area;
  }

  public void setAdministrativeArea(String new_administrative_area) {
    this.administrative_area = new_administrative_area;
  }

  public String getSector() {
    return sector;
  }

  public void setSector(String new_sector) {
    this.sector = new_sector;
  }

  public String getInstitutionType() {
    return institution_type;
  }

  public void setInstitutionType(String new_institution_type) {
    this.institution_type = new_institution_type;
  }

  public String getAdministrativeStatus() {
    return administrative_status;
  }

  /**
   * Any string is accepted; the field comment gives example values but nothing enforces them.
   */
  public void setAdministrativeStatus(String new_administrative_status) {
    this.administrative_status = new_administrative_status;
  }

  public String getRegion() {
    return region;
  }

  public void setRegion(String new_region) {
    this.region = new_region;
  }

  public String getJurisdiction() {
    return jurisdiction;
  }

  public void setJurisdiction(String new_jurisdiction) {
    this.jurisdiction = new_jurisdiction;
  }


}
