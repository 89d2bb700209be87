/*
 * Party record for a user, holding postcode, stylesheet choice, primary organisation, last login
 * time, default workspace, an active flag and an optional personal content list; all state is
 * plain get/set properties.
 */
package com.galmetro.ia.identity;

import com.galmetro.ia.workspace.WorkspaceHDO;

import java.util.Date;

public class RegisteredUserHDO extends PartyHDO {

  private String postcode;
  private String active_css;

  private RegisteredOrganisationHDO primary_organisation;
  private Date last_login;
  private WorkspaceHDO default_workspace;
  /**
   * Active starts at 1 for each new instance, so a user counts as active unless setActive changes
   * it; being an Integer, it may also be set to null.
   */
  private Integer active=new Integer(1);

  private SelectedContentListHDO personal_content=null;

  public RegisteredUserHDO() {
  }

  /**
   * Stores the login id through setName, so the login id doubles as the party name.
   */
  public RegisteredUserHDO(String login_id) {
    setName(login_id);
  }

  public String getPostcode() {
    return postcode;
  }

  public void setPostcode(String p) {
    postcode=p;
  }

  public RegisteredOrganisationHDO getPrimaryOrganisation() {
    return primary_organisation;
  }

  public void setPrimaryOrganisation(RegisteredOrganisationHDO p) {
    primary_organisation=p;
  }

  public Date getLastLogin() {
    return last_login;
  }

  public void setLastLogin(Date p) {
    last_login=p;
  }

  public WorkspaceHDO getDefaultWorkspace() {
    return default_workspace;
  }

  public void setDefaultWorkspace(WorkspaceHDO p) {
    default_workspace=p;
  }

  public String getActiveCSS() {
    return active_css;
  }

  public void setActiveCSS(String p) {
    active_css=p;
  }

  public Integer getActive() {
    return active;
  }

  public void setActive(Integer p) {
    active=p;
  }

  public SelectedContentListHDO getPersonalContent() {
    return personal_content;
  }

  public void setPersonalContent(SelectedContentListHDO p) {
    personal_content=p;
  }

}
