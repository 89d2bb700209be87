package com.galmetro.ia.web_admin.form_beans;

import org.apache.struts.action.ActionForm;

/**
 * The forgotten-password form: the address the user registered with.
 */
public class PasswordFormBean extends ActionForm {
  private String mail_address;

  public String getMailAddress() { return mail_address; }
  public void setMailAddress(String mail_address) { this.mail_address = mail_address; }
}
