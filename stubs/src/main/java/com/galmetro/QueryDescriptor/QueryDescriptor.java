/*
 * Stand-in for the maker's query-descriptor library, which no registry serves: a search form
 * read from its XML descriptor, for the search page to draw.
 */
package com.galmetro.QueryDescriptor;

import java.util.ArrayList;
import java.util.List;

public class QueryDescriptor {
  private String title = null;
  private List fields = new ArrayList();

  public QueryDescriptor(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  /**
   * One Map a field of the form: "type" is its element name, the other keys its attributes.
   */
  public List getFields() {
    return fields;
  }
}
