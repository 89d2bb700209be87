package com.galmetro.ia.resources;

import com.galmetro.ia.semantics.CategoryHDO;

/**
 * Where a copy of a resource can be found, with its mime type.
 */
public class ResourceLocatorHDO {

  private Long id;
  private CategoryHDO mime_type;

  public ResourceLocatorHDO() {
  }

  public ResourceLocatorHDO(CategoryHDO mime_type) {
    this.mime_type = mime_type;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public CategoryHDO getMimeType() {
    return mime_type;
  }

  public void setMimeType(CategoryHDO mime_type) {
    this.mime_type = mime_type;
  }

}
