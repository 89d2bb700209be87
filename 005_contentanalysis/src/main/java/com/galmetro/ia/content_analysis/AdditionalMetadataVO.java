/*
 * Holds one extra metadata entry, made of a name, an optional scheme and a value, that
 * HTMLAnalyser.processAdditionalMetadata turns into a Dublin Core element on an RDF description.
 * The scheme becomes that element's dc:authority attribute.
 */
package com.galmetro.ia.content_analysis;

public class AdditionalMetadataVO {
  private String name;
  private String scheme;
  private String value;
  /**
   * Stays false under the no-argument and two-argument constructors, and processAdditionalMetadata
   * does not read it.
   */
  private boolean always_add = false;

  public AdditionalMetadataVO() {
  }

  public AdditionalMetadataVO(String name, String scheme, String value, boolean always_add) {
    this.name = name;
    this.scheme = scheme;
    this.value = value;
    this.always_add = always_add;
  }

  public AdditionalMetadataVO(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public void setName(String name) {
    this.name=name;
  }

  public String getName(){
    return name;
  }

  public void setScheme(String scheme) {
    this.scheme=scheme;
  }

  public String getScheme(){
    return scheme;
  }

  public void setValue(String value) {
    this.value=value;
  }

  public String getValue(){
    return value;
  }

  public void setAlwaysAdd(boolean always_add) {
    this.always_add=always_add;
  }

  public boolean getAlwaysAdd(){
    return always_add;
  }

  public String toString() {
    // Used in debug logging; a subject entry with no scheme prints as "subject null Maths false".
    return name+" "+scheme+" "+value+" "+always_add;
  }
}
