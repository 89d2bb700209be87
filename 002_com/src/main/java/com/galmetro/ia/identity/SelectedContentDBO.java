/*
 * Wraps a single ContentItemHDO reference; the no-argument constructor leaves it null until
 * setContentItem is called.
 */
package com.galmetro.ia.identity;

public class SelectedContentDBO {

  private ContentItemHDO content_item=null;

  public SelectedContentDBO() {
  }

  public SelectedContentDBO(ContentItemHDO t_content_item) {
    content_item=t_content_item;
  }

  public ContentItemHDO getContentItem() {
    return content_item;
  }

  public void setContentItem(ContentItemHDO t) {
    content_item=t;
  }

}
