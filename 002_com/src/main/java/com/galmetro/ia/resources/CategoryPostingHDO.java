/*
 * Records that a resource is posted under a category, with a second CategoryHDO giving the kind of
 * posting. The three fields are set together by the constructor or one by one through setters, and
 * the no-argument constructor leaves all three null.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.semantics.CategoryHDO;

public class CategoryPostingHDO {
  private CategoryHDO posting_type;
  private ResourceHDO resource;
  private CategoryHDO category;

  public CategoryPostingHDO() {
  }

  public CategoryPostingHDO(CategoryHDO new_posting_type, ResourceHDO new_resource, CategoryHDO new_category) {
    this.posting_type = new_posting_type;
    this.resource = new_resource;
    this.category = new_category;
  }

  protected void finalize() {
  }

  public CategoryHDO getPostingType() {
    return posting_type;
  }

  public void setPostingType(CategoryHDO new_posting_type) {
    this.posting_type=new_posting_type;
  }

  public ResourceHDO getResource() {
    return this.resource;
  }

  public void setResource(ResourceHDO new_resource) {
    this.resource=new_resource;
  }

  public CategoryHDO getCategory() {
    return this.category;
  }

  public void setCategory(CategoryHDO new_category) {
    this.category=new_category;
  }
}
