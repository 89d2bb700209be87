/*
 * Stand-in for the maker's search engine, which no registry serves: a landscape, the collections posted to
 * one info type (such as InfoType = CitizensInformation).
 */
package org.dallanex.search.landscape;

import java.io.Serializable;

public class InfoTypeSpecification implements Serializable {
  private String type;
  private String value;

  public InfoTypeSpecification(String type, String value) {
    this.type = type;
    this.value = value;
  }

  public String getType() {
    return type;
  }

  public String getValue() {
    return value;
  }
}
