package com.galmetro.codbif.webapp.util;

/**
 * One step of the BreadCrumbTrail: the text shown and the URL it links to.
 */
public class TrailEntry {
  private String text = null;
  private String url = null;

  public TrailEntry(String text, String url) {
    this.text = text;
    this.url = url;
  }

  public String getText() {
    return text;
  }

  public String getURL() {
    return url;
  }

  public void setURL(String url) {
    this.url = url;
  }

  public String toString() {
    return "TrailEntry:"+text+":"+url;
  }
}
