package com.galmetro.codbif.core.ui.forms.config;

/**
 * The class of the objects that a layout edits.
 */
public class ModelHDO {

  private Long id;
  private String model_class_name;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getModelClassName() {
    return model_class_name;
  }

  public void setModelClassName(String model_class_name) {
    this.model_class_name = model_class_name;
  }

}
