/*
 * Stand-in for the maker's search engine, which no registry serves: the format records are asked for in.
 */
package org.dallanex.search.util.RecordModel;

import java.io.Serializable;

public abstract class RecordFormatSpecification implements Serializable {
  private String spec;

  protected RecordFormatSpecification(String spec) {
    this.spec = spec;
  }

  public String getSpec() {
    return spec;
  }

  public String toString() {
    return spec;
  }
}
