package com.galmetro.ia.semantics;

/**
 * A language a resource is described in; its name is a message key.
 */
public class LanguageHDO {

  private Long id;
  private String name;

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

}
