/*
 * A name with a database id, used to group the OAI repository's items.
 */
package com.galmetro.ia.oai;

/**
 * A named set of the OAI repository's items.
 */
public class OAICollectionHDO {

  private Long id;
  private String name;

  public OAICollectionHDO() {
  }

  public OAICollectionHDO(String name) {
    this.name = name;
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

}
