package com.galmetro.codbif.core.ui.search.config;

/**
 * A search form: its code, its title and the XML descriptor that the search page is drawn from.
 */
public class QueryModelHDO {

  private Long id;
  private String code;
  private String description;
  private String descriptor;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getDescriptor() {
    return descriptor;
  }

  public void setDescriptor(String descriptor) {
    this.descriptor = descriptor;
  }

}
