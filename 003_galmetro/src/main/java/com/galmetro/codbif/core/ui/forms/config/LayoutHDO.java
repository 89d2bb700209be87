package com.galmetro.codbif.core.ui.forms.config;

/**
 * A layout found by code, or through a ModelLayoutHDO. Subclasses such as WebLayoutHDO say how
 * the layout is shown.
 */
public class LayoutHDO {

  private Long id;
  protected String code;
  protected String description;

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

}
