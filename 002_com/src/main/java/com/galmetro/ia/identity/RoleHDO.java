package com.galmetro.ia.identity;

/**
 * A role granted to logins, such as SuperUser or CatalogUser.
 */
public class RoleHDO {

  private String name;
  private String description;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

}
