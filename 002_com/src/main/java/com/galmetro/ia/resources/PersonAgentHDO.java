/*
 * A ResAgentHDO subtype storing birth and death dates as raw strings, so no date parsing or
 * validation happens here.
 */
package com.galmetro.ia.resources;

public class PersonAgentHDO extends ResAgentHDO {
  String str_dob;
  String str_dod;

  public PersonAgentHDO() {
  }

  public String getStrDateOfBirth() {
    return str_dob;
  }

  public void setStrDateOfBirth(String new_str_dob) {
    this.str_dob=new_str_dob;
  }

  public String getStrDateOfDeath() {
    return str_dod;
  }

  public void setStrDateOfDeath(String new_str_dod) {
    this.str_dod=new_str_dod;
  }
}
