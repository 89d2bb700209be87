package com.galmetro.ia.resources;

/**
 * Locator that points at a database record by its key.
 */
public class DBLocatorHDO extends ResourceLocatorHDO {
  private String key; // Unique Key/ID of the DB record
  
  protected void finalize() {
  }

  public String getKey() {
    return key;
  }

  public void setKey(String new_key) {
    this.key=new_key;
  }

}
