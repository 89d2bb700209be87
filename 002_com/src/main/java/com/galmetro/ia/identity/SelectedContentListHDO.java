/*
 * Holds, for one registered user, the ordered list of content selections.
 */
package com.galmetro.ia.identity;

import java.util.ArrayList;
import java.util.List;

/**
 * The content items a user chose to see, in order.
 */
public class SelectedContentListHDO {

  private Long id;
  private RegisteredUserHDO user;
  /**
   * Starts empty, so a new list can be filled before it is stored.
   */
  private List content_list = new ArrayList();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public RegisteredUserHDO getUser() {
    return user;
  }

  public void setUser(RegisteredUserHDO user) {
    this.user = user;
  }

  /**
   * SelectedContentDBO elements.
   */
  public List getContentList() {
    return content_list;
  }

  public void setContentList(List content_list) {
    this.content_list = content_list;
  }

}
