/*
 * Stand-in for the maker's search engine, which no registry serves: one node of a query tree: a boolean
 * operator over two nodes, or a term with its attributes (such as use attribute 1 = 1016).
 */
package org.dallanex.search.util.QueryModel.Internal;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QueryNode implements Serializable {
  /** and, or or not for a boolean node; null for a term. */
  public String operator;
  public List children = new ArrayList();
  /** For a term: attribute type to value, as "1" to "1016". */
  public Map attributes = new LinkedHashMap();
  /** The attribute set the term's attributes were given in, when not the query's. */
  public String attrset;
  public String term;

  public QueryNode copy() {
    QueryNode copy = new QueryNode();
    copy.operator = operator;
    copy.attributes.putAll(attributes);
    copy.attrset = attrset;
    copy.term = term;
    for ( int i=0; i<children.size(); i++ ) {
      copy.children.add(((QueryNode) children.get(i)).copy());
    }
    return copy;
  }

  public String toString() {
    return operator != null ? operator+children : attributes+"\""+term+"\"";
  }
}
