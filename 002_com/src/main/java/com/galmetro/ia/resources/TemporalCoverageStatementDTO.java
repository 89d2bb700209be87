/*
 * Carries one temporal coverage statement about a resource: an optional date range, a category and
 * a free-text form. Fields come from the full constructor or from individual setters, and none is
 * validated, so start_date may fall after end_date and any field may be null.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.semantics.CategoryHDO;

public class TemporalCoverageStatementDTO {

  private ResourceHDO resource;
  private java.util.Date start_date;
  private java.util.Date end_date;
  private CategoryHDO category;
  /**
   * Kept alongside the dates; the class never derives it from them or keeps the two in step.
   */
  private String as_text;
  
  public TemporalCoverageStatementDTO() {
  }
  
  public TemporalCoverageStatementDTO(ResourceHDO resource,
                                      java.util.Date start_date,
                                      java.util.Date end_date,
                                      CategoryHDO category,
                                      String as_text ) {
    this.resource = resource;
    this.start_date = start_date;
    this.end_date = end_date;
    this.category = category;
    this.as_text = as_text;
  }

  public ResourceHDO getResource() {
    return this.resource;
  }
  
  public void setResource(ResourceHDO resource) {
    this.resource = resource;
  }
  
  public CategoryHDO getCategory() {
    return this.category;
  }
  
  public void setCategory(CategoryHDO category) {
    this.category = category;
  }
  
  public java.util.Date getStartDate() {
    return this.start_date;
  }
  
  public void setStartDate(java.util.Date start_date) {
    this.start_date = start_date;
  }
  
  public java.util.Date getEndDate() {
    return this.end_date;
  }
  
  public void setEndDate(java.util.Date end_date) {
    this.end_date = end_date;
  }
  
  public String getAsText() {
    return this.as_text;
  }
  
  public void setAsText(String as_text) {
    this.as_text = as_text;
  }
  
}
