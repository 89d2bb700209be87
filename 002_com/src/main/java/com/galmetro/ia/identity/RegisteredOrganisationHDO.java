/*
 * Party record for an organisation, adding only an organisation type string to PartyHDO.
 */
package com.galmetro.ia.identity;

public class RegisteredOrganisationHDO extends PartyHDO {

  private String org_type;

  public RegisteredOrganisationHDO() {
  }

  public String getOrgType() {
    return org_type;
  }

  public void setOrgType(String p) {
    org_type=p;
  }
}
