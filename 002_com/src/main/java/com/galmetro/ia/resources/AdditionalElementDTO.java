/*
 * Carries a string value together with the ExtensionElementDefHDO that defines it, set through the
 * two-argument constructor or the setters.
 */
package com.galmetro.ia.resources;

public class AdditionalElementDTO {
  /**
   * Null after the no-argument constructor until set.
   */
  private ExtensionElementDefHDO element_def = null;
  private String value;

  public AdditionalElementDTO() {
  }

  public AdditionalElementDTO(ExtensionElementDefHDO new_element_def, String new_value) {
    element_def = new_element_def;
    value = new_value;
  }

  public ExtensionElementDefHDO getExtensionElementDefinition() {
    return element_def;
  }

  public void setExtensionElementDefinition(ExtensionElementDefHDO new_element_def) {
    element_def = new_element_def;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String new_value) {
    value = new_value;
  }

}
