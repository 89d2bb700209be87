package com.galmetro.ia.identity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A login name with its password, the user it signs in, and the roles granted to it.
 */
public class AuthenticationDetailsHDO {

  private String username;
  private String password;
  private RegisteredUserHDO user;
  private List grants = new ArrayList();
  /**
   * AUTH_DETAILS' last two columns, which the seed rows leave empty; nothing reads them.
   */
  private String password_hint;
  private Date last_changed;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public RegisteredUserHDO getUser() {
    return user;
  }

  public void setUser(RegisteredUserHDO user) {
    this.user = user;
  }

  /**
   * RoleHDO elements.
   */
  public List getGrants() {
    return grants;
  }

  public void setGrants(List grants) {
    this.grants = grants;
  }

}
