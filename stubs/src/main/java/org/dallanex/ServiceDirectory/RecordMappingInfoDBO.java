/*
 * Stand-in for the maker's search engine, which no registry serves: which transformer and stylesheet turn records of one format into another.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

public class RecordMappingInfoDBO {
  private Long id;
  private String source_spec;
  private String target_spec;
  private String transformer_code;
  private String stylesheet;
}
