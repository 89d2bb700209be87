/*
 * A ResourceHDO subtype holding just a text string, with a getter and setter.
 */
package com.galmetro.ia.resources;

public class GenericResourceHDO extends ResourceHDO {
  private String text;

  protected void finalize() {
  }

  public String getText() {
    return this.text;
  }

  public void setText(String new_text) {
    this.text=new_text;
  }

}
