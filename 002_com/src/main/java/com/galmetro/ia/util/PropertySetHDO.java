package com.galmetro.ia.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A named set of system properties, such as "Core System Properties".
 */
public class PropertySetHDO {

  private Long id;
  private String name;
  private Map properties = new HashMap();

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

  /**
   * Property name to value, both strings.
   */
  public Map getProperties() {
    return properties;
  }

  public void setProperties(Map properties) {
    this.properties = properties;
  }

}
