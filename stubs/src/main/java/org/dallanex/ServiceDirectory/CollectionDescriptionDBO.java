/*
 * Stand-in for the maker's search engine, which no registry serves: a collection that its service
 * directory (tables JZ_*) describes, and the landscapes (info types) it is posted to.
 */
package org.dallanex.ServiceDirectory;

import java.util.HashSet;
import java.util.Set;

public class CollectionDescriptionDBO {
  private Long id;
  private String code;
  private String collection_name;
  private Set info_types = new HashSet();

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

  public String getCollectionName() {
    return collection_name;
  }

  public void setCollectionName(String collection_name) {
    this.collection_name = collection_name;
  }
}
