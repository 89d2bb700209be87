/*
 * Stand-in for the maker's search engine, which no registry serves: one record of a result set, in the
 * format it was asked for.
 */
package org.dallanex.search.util.RecordModel;

import java.io.Serializable;

public class InformationFragment implements Serializable {
  private int position;
  private String source;
  private String content;

  public InformationFragment(int position, String source, String content) {
    this.position = position;
    this.source = source;
    this.content = content;
  }

  /** The record's place in its result set, from 1. */
  public int getPosition() {
    return position;
  }

  /** The collection instance it was found in. */
  public String getSource() {
    return source;
  }

  public String getContent() {
    return content;
  }

  public String toString() {
    return content;
  }
}
