/*
 * A ResourceHDO subtype that declares one private text field.
 */
package com.galmetro.ia.resources;

public class CollectionDescriptionHDO extends ResourceHDO {
  private String text;

  protected void finalize() {
  }

}
