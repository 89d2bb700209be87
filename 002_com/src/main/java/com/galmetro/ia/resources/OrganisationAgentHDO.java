/*
 * A ResAgentHDO subtype that adds a single org_id string with a getter and setter.
 */
package com.galmetro.ia.resources;

public class OrganisationAgentHDO extends ResAgentHDO {
  private String org_id;

  public OrganisationAgentHDO() {
  }

  public String getOrgId() {
    return this.org_id;
  }

  public void setOrgId(String new_org_id) {
    org_id=new_org_id;
  }
}
