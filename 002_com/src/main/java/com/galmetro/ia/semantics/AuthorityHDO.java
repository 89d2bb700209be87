/*
 * Holds one classification scheme as a row with an id, a name and a description. DataHelper finds
 * authorities by id or by name.
 */
package com.galmetro.ia.semantics;

/**
 * A classification scheme: the authority that a set of categories belongs to.
 */
public class AuthorityHDO {

  private Long id;
  private String name;
  private String description;

  public AuthorityHDO() {
  }

  /**
   * DataHelper creates authorities through this constructor, passing the name as the description
   * as well.
   */
  public AuthorityHDO(String name, String description) {
    this.name = name;
    this.description = description;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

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
