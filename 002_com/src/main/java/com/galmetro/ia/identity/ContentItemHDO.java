package com.galmetro.ia.identity;

/**
 * An item of content that users may select for their pages.
 */
public class ContentItemHDO {

  private Long id;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

}
