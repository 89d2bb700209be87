/*
 * Carries one link between a resource and an agent, tagged with a CategoryHDO posting type. The
 * constructor sets all three together; the no-argument constructor leaves them null for the
 * setters to fill in, and no field is checked.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.semantics.CategoryHDO;

public class ResourceAgentDTO {

  private CategoryHDO posting_type;
  private ResourceHDO resource;
  private ResAgentHDO agent;

  public ResourceAgentDTO() {
  }

  public ResourceAgentDTO(CategoryHDO new_posting_type, ResourceHDO new_resource, ResAgentHDO new_agent) {
    this.posting_type = new_posting_type;
    this.resource = new_resource;
    this.agent = new_agent;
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

  public ResAgentHDO getAgent() {
    return this.agent;
  }

  public void setAgent(ResAgentHDO new_agent) {
    this.agent=new_agent;
  }
  
}
