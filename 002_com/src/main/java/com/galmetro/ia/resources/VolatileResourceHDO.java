/*
 * Document resource with its own locator set. getLiveRevisionLocators hands back that same set, so
 * live locators and stored locators are one collection.
 */
package com.galmetro.ia.resources;

public class VolatileResourceHDO extends DocumentResourceHDO {

  protected void finalize() {
  }
	
  private java.util.Set resource_locators = new java.util.HashSet();

  public VolatileResourceHDO() {
  }
  
  public java.util.Set getResourceLocators() {
    return this.resource_locators;
  }
  
  public void setResourceLocators(java.util.Set resource_locators) {
    this.resource_locators = resource_locators;
  }
  
  public java.util.Set getLiveRevisionLocators() {
    return getResourceLocators();
  }
}
