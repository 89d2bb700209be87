package com.galmetro.ia.web_admin.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * A category as its browse page shows it: name, resource count, narrower categories and the
 * resources posted to it.
 */
public class CategoryInfoDTO {
  public Long category_id;
  public String category_name;
  public Integer resource_count;
  private List children = new ArrayList();
  private List resources = new ArrayList();

  public CategoryInfoDTO(Long category_id, String category_name, Integer resource_count) {
    this.category_id = category_id;
    this.category_name = category_name;
    this.resource_count = resource_count;
  }

  public CategoryInfoDTO addChildCategory(Long id, String name, Integer resource_count) {
    CategoryInfoDTO child = new CategoryInfoDTO(id, name, resource_count);
    children.add(child);
    return child;
  }

  public ResourceInfoDTO addResource(Long id, String title, String description) {
    ResourceInfoDTO resource = new ResourceInfoDTO(id, title, description);
    resources.add(resource);
    return resource;
  }

  public Long getCategoryId() { return category_id; }
  public String getCategoryName() { return category_name; }
  public Integer getResourceCount() { return resource_count; }
  /** CategoryInfoDTOs of the narrower categories. */
  public List getChildren() { return children; }
  /** ResourceInfoDTOs of the resources posted here. */
  public List getResources() { return resources; }
}
