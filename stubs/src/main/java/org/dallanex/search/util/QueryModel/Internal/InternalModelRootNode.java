/*
 * Stand-in for the maker's search engine, which no registry serves: a query as a tree of QueryNodes, under
 * its attribute set. Used as a template, its terms of the form $name stand for the form field
 * name (see TemplateBasedQueryFactory).
 */
package org.dallanex.search.util.QueryModel.Internal;

import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.QueryModel;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;

public class InternalModelRootNode implements QueryModel {
  public String attrset = "bib-1";
  /** Null for a query without terms. */
  public QueryNode root;

  public InternalModelRootNode() {
  }

  /**
   * The query (or template) that a prefix query string gives.
   */
  public InternalModelRootNode(String pqf) throws InvalidQueryException {
    InternalModelRootNode parsed = new PrefixString(pqf).toInternalQueryModel(null);
    attrset = parsed.attrset;
    root = parsed.root;
  }

  /**
   * The number of terms that have a value.
   */
  public int countChildrenWithTerms() {
    return count(root);
  }

  private static int count(QueryNode node) {
    if ( node == null ) {
      return 0;
    }
    if ( node.operator == null ) {
      return node.term != null && node.term.length() > 0 && !node.term.startsWith("$") ? 1 : 0;
    }
    int result = 0;
    for ( int i=0; i<node.children.size(); i++ ) {
      result += count((QueryNode) node.children.get(i));
    }
    return result;
  }

  public String toString() {
    return attrset+":"+root;
  }
}
