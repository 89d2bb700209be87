package com.galmetro.ia.resources;

/**
 * An agent named by a resource record, such as its creator or publisher.
 */
public class ResAgentHDO {

  private Long id;
  private String name;

  public ResAgentHDO() {
  }

  public ResAgentHDO(String name) {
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
