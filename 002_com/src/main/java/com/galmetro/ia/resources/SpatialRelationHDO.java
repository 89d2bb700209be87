/*
 * Links one resource to one place under a relation type string, as a plain persistent holder with
 * an id. The three-argument constructor fills everything except the id, while the no-argument one
 * leaves every field null to be set later.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.spatial.address.PlaceHDO;

public class SpatialRelationHDO {
	
  protected void finalize() {
  }
  
  private Long id;
  /**
   * Free text; nothing in this class restricts its values.
   */
  private String relation_type;
  private ResourceHDO resource;
  private PlaceHDO place;
  
  public SpatialRelationHDO() {
  }

  public SpatialRelationHDO(String relation_type, ResourceHDO resource, PlaceHDO place) {
    this.relation_type = relation_type;
    this.resource = resource;
    this.place = place;
  }

  public Long getId() {
    return this.id;
  }
  
  public void setId(Long id) {
    this.id = id;
  }
  
  public String getRelationType() {
    return this.relation_type;
  }
  
  public void setRelationType(String relation_type) {
    this.relation_type = relation_type;
  }
  
  public ResourceHDO getResource() {
    return this.resource;
  }
  
  public void setResource(ResourceHDO resource) {
    this.resource = resource;
  }
  
  public PlaceHDO getPlace() {
    return this.place;
  }
  
  public void setPlace(PlaceHDO place) {
    this.place = place;
  }
  
}
