/*
 * Defines one additional element by its namespace URI and element name. The id is left null by
 * both constructors and is set through setId.
 */
package com.galmetro.ia.resources;

/**
 * An element from another namespace whose values a resource keeps as additional elements.
 */
public class ExtensionElementDefHDO {

  private Long id;
  private String namespace_uri;
  private String element_name;

  public ExtensionElementDefHDO() {
  }

  /**
   * Both parts are needed, because the same element name may occur in more than one namespace.
   */
  public ExtensionElementDefHDO(String namespace_uri, String element_name) {
    this.namespace_uri = namespace_uri;
    this.element_name = element_name;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getNamespaceURI() {
    return namespace_uri;
  }

  public void setNamespaceURI(String namespace_uri) {
    this.namespace_uri = namespace_uri;
  }

  public String getElementName() {
    return element_name;
  }

  public void setElementName(String element_name) {
    this.element_name = element_name;
  }

}
