/*
 * Struts form bean for the registration form: five string properties that Struts fills from
 * request parameters with matching names. Each value is held exactly as typed.
 */
package com.galmetro.ia.web_admin.form_beans;

import org.apache.struts.action.ActionForm;

/**
 * The registration form: the login name, the password given twice, the postcode and the e-mail
 * address.
 */
public class RegistrationFormBean extends ActionForm {
  private String username;
  private String password;
  /**
   * Holds the second entry of the password. This bean does not compare the two entries, and it
   * keeps them in separate fields.
   */
  private String confirm_password;
  private String postcode;
  private String email;

  public String getUsername() { return username; }
  public void setUsername(String username) { this.username = username; }

  public String getPassword() { return password; }
  public void setPassword(String password) { this.password = password; }

  public String getConfirmPassword() { return confirm_password; }
  public void setConfirmPassword(String confirm_password) { this.confirm_password = confirm_password; }

  public String getPostcode() { return postcode; }
  public void setPostcode(String postcode) { this.postcode = postcode; }

  public String getEmail() { return email; }
  public void setEmail(String email) { this.email = email; }
}
