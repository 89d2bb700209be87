package com.galmetro.ia.web_admin.form_beans;

import org.apache.struts.action.ActionForm;

/**
 * The add-resource form: the URL of the resource to catalogue.
 */
public class AddResourceFormBean extends ActionForm {
  private String url;

  public String getUrl() { return url; }
  public void setUrl(String url) { this.url = url; }
}
