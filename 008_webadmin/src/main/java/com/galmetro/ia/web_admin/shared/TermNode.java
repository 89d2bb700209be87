package com.galmetro.ia.web_admin.shared;

import java.io.Serializable;
import java.util.List;

public class TermNode implements Serializable {

  private String term_id;
  private String term;
  private String description;
  private List children;

  private TermNode() {
  }

  public TermNode(String term_id, String term, String description) {
    this.term_id = term_id;
    this.term = term;
    this.description = description;
  }

  public synchronized List getChildren(TermDataSource tds) {
    if ( children == null ) {
      children = tds.getChildrenFor(term_id);
    }
    return children;
  }

  public String toString() {
    return term;
  }

  public String getId() {
    return term_id;
  }

  public String getTerm() {
    return term;
  }
}
