/*
 * Stand-in for the maker's search engine, which no registry serves: the class behind a record transformer's code.
 * The seed fills it; nothing here reads it yet.
 */
package org.dallanex.ServiceDirectory;

public class RecordTransformerInfoDBO {
  private Long id;
  private String code;
  private String class_name;
}
