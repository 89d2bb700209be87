package com.galmetro.ia.folder;

/**
 * One object held in a folder.
 */
public class FolderItemHDO {

  private Long id;
  private FolderHeaderHDO folder;
  private Object item;

  public FolderItemHDO() {
  }

  /**
   * Takes a FolderHDO, although the field and setFolder accept any FolderHeaderHDO.
   */
  public FolderItemHDO(FolderHDO folder, Object item) {
    this.folder = folder;
    this.item = item;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public FolderHeaderHDO getFolder() {
    return folder;
  }

  public void setFolder(FolderHeaderHDO folder) {
    this.folder = folder;
  }

  public Object getItem() {
    return item;
  }

  public void setItem(Object item) {
    this.item = item;
  }

}
