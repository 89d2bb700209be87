/*
 * Holds one tab's label and tile path as plain properties; toString joins them as
 * WebLayoutTab:label:path and shows null for an unset field.
 */
package com.galmetro.codbif.core.ui.forms.config;

public class WebLayoutTabDTO {
  private String tab_label = null;
  private String tile_path = null;

  public String getTabLabel() {
    return tab_label;
  }

  public void setTabLabel(String tab_label) {
    this.tab_label = tab_label;
  }

  public String getTilePath() {
    return tile_path;
  }

  public void setTilePath(String tile_path) {
    this.tile_path = tile_path;
  }
  
  public String toString() {
    return "WebLayoutTab:"+tab_label+":"+tile_path;
  }
}
