/*
 * Serializable tree node holding a term id, display name and description. Its children are loaded
 * from a TermDataSource on first request and then kept.
 */
package com.galmetro.ia.web_admin.shared;

import java.io.Serializable;
import java.util.List;

public class TermNode implements Serializable {

  private String term_id=null;
  private String term=null;
  private String description=null;
  private List children=null;

  private TermNode() {
  }

  public TermNode(String term_id, String term, String description) {
    this.term_id=term_id;
    this.term=term;
    this.description=description;
  }

  /**
   * Synchronized, so calls that overlap on one node go through one at a time. A null result is not
   * stored, so the source is asked again.
   */
  public synchronized List getChildren(TermDataSource tds) {
    if ( children == null ) {
      children = tds.getChildrenFor(term_id);
    }

    return children;
  }

  /**
   * JTree shows this text as the node label.
   */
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
