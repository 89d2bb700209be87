/*
 * Extends LayoutHDO with a label and a list of tabs; toString reads the inherited code and
 * description fields directly.
 */
package com.galmetro.codbif.core.ui.forms.config;

import java.util.ArrayList;
import java.util.List;

public class WebLayoutHDO extends LayoutHDO {
  /**
   * Starts empty rather than null; getTabs returns this same list, and setTabs replaces it.
   */
  private List tabs = new ArrayList();

  private String layout_label = null;

  public String getLayoutLabel() {
    return layout_label;
  }

  public void setLayoutLabel(String layout_label) {
    this.layout_label = layout_label;
  }

  public String toString() {
    return "WebLayout:"+this.code+":"+this.description;
  }

  public List getTabs() {
    return tabs;
  }

  public void setTabs(List tabs) {
    this.tabs = tabs;
  }

}
