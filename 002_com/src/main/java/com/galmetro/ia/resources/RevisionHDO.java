package com.galmetro.ia.resources;

import java.util.HashSet;
import java.util.Set;

/**
 * One revision of a mutable resource, with the locators of its copies.
 */
public class RevisionHDO {

  private Long id;
  private Set resource_locators = new HashSet();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Set getResourceLocators() {
    return resource_locators;
  }

  public void setResourceLocators(Set resource_locators) {
    this.resource_locators = resource_locators;
  }

}
