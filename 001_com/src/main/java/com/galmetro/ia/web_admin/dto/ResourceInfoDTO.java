package com.galmetro.ia.web_admin.dto;

/**
 * A resource as a list shows it, linked to where it can be found.
 */
public class ResourceInfoDTO {
  public Long resource_id;
  public String title;
  public String description;
  public String default_locator_string;

  public ResourceInfoDTO(Long resource_id, String title, String description) {
    this.resource_id = resource_id;
    this.title = title;
    this.description = description;
  }

  public Long getResourceId() { return resource_id; }
  public String getTitle() { return title; }
  public String getDescription() { return description; }
  public String getDefaultLocatorString() { return default_locator_string; }
}
