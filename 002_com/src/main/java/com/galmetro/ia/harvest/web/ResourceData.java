package com.galmetro.ia.harvest.web;

import java.sql.Timestamp;

/**
 * The ResourceData class - represents the data remembered about a given resource
 * between harvests: its last-modified time and its MD5 checksum.
 */

public class ResourceData {

  /**
   * Null until the resource is first recorded. The harvester treats null as never seen and always
   * marks the resource modified.
   */
  private Timestamp last_modified;
  private String checksum;

  public ResourceData() {
  }

  public Timestamp getLastModified() {
    return last_modified;
  }

  public void setLastModified(Timestamp last_modified) {
    this.last_modified = last_modified;
  }

  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }
}
