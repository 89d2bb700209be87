/*
 * Holds one workspace's id, name, component list and a link to the workspace it was derived from,
 * all through plain getters and setters.
 */
package com.galmetro.codbif.core.ui.workspace;

import java.util.ArrayList;
import java.util.List;

/**
 * The Workspace
 */
public class CodbifWorkspaceHDO {

  private Long id;
  /**
   * Refers to another workspace object and stays null unless set, so following it repeatedly walks
   * back through earlier workspaces.
   */
  private CodbifWorkspaceHDO derived_from;
  private String workspace_name;
  /**
   * Starts empty rather than null; the list is raw, so element types are not checked.
   */
  private List workspace_components = new ArrayList();

  public Long getId() {
    return this.id;
  }
  
  public void setId(Long id) {
    this.id = id;
  }
  
  public CodbifWorkspaceHDO getDerivedFrom() {
    return this.derived_from;
  }
  
  public void setDerivedFrom(CodbifWorkspaceHDO derived_from) {
    this.derived_from = derived_from;
  }
  
  public String getWorkspaceName() {
    return this.workspace_name;
  }

  public void setWorkspaceName(String workspace_name) {
    this.workspace_name = workspace_name;
  }

  public List getWorkspaceComponents() {
    return this.workspace_components;
  }

  /**
   * Replaces the list outright, so passing null makes the getter return null.
   */
  public void setWorkspaceComponents(List workspace_components) {
    this.workspace_components = workspace_components;
  }

}
