/*
 * Stand-in for the maker's search engine, which no registry serves: a landscape, an info type
 * (such as InfoType = CitizensInformation) naming the collections that are searched together.
 */
package org.dallanex.ServiceDirectory;

import java.util.HashSet;
import java.util.Set;

public class CollectionInfoTypeDBO {
  private Long id;
  private String type;
  private String value;
  private Set collections = new HashSet();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * CollectionDescriptionDBO elements.
   */
  public Set getCollections() {
    return collections;
  }

  public void setCollections(Set collections) {
    this.collections = collections;
  }
}
