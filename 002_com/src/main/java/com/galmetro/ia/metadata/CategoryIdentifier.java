/*
 * Immutable pair naming a category within a namespace; both parts are set once in the constructor,
 * have only getters, and may be null.
 */
package com.galmetro.ia.metadata;

public class CategoryIdentifier {

  private String namespace_identifier;
  private String category_identifier;

  public CategoryIdentifier(String t_namespace_identifier, String t_category_identifier) {
    namespace_identifier=t_namespace_identifier;
    category_identifier=t_category_identifier;
  }

  public String getNamespaceIdentifier() {
    return namespace_identifier;
  }

  public String getCategoryIdentifier() {
    return category_identifier;
  }
}
