/*
 * Stand-in for the maker's search engine, which no registry serves: a record format as encoding:schema:element
 * set, such as xml:Resource:F or text:html:B.
 */
package org.dallanex.search.util.RecordModel;

public class ExplicitRecordFormatSpecification extends RecordFormatSpecification {
  public ExplicitRecordFormatSpecification(String spec) {
    super(spec);
  }
}
