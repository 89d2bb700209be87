/*
 * Holds a folder's owner, its name and the ordered list of items in it; FolderHDO builds on it,
 * passing a path as the name.
 */
package com.galmetro.ia.folder;

import com.galmetro.ia.identity.PartyHDO;

import java.util.ArrayList;
import java.util.List;

/**
 * A named folder owned by a party, holding FolderItemHDOs in order.
 */
public class FolderHeaderHDO {

  private Long id;
  private PartyHDO owner;
  private String name;
  /**
   * Starts as an empty list, so a new folder can be added to before it has ever been stored.
   */
  private List folder_items = new ArrayList();

  public FolderHeaderHDO() {
  }

  public FolderHeaderHDO(PartyHDO owner, String name) {
    this.owner = owner;
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public PartyHDO getOwner() {
    return owner;
  }

  public void setOwner(PartyHDO owner) {
    this.owner = owner;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public List getFolderItems() {
    return folder_items;
  }

  public void setFolderItems(List folder_items) {
    this.folder_items = folder_items;
  }

}
