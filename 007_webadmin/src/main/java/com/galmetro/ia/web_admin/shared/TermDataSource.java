/*
 * Gives the child nodes for a term id; TermNode asks it lazily.
 */
package com.galmetro.ia.web_admin.shared;

import java.util.List;

public interface TermDataSource {
  public List getChildrenFor(String term_id);
}
