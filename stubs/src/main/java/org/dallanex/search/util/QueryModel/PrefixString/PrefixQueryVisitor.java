/*
 * Stand-in for the maker's search engine, which no registry serves: writes a query tree in prefix notation,
 * so that PrefixString reads it back as the same query.
 */
package org.dallanex.search.util.QueryModel.PrefixString;

import java.util.Iterator;
import java.util.Map;

import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.QueryNode;

public class PrefixQueryVisitor {

  public static String toPQF(InternalModelRootNode query) {
    StringBuffer pqf = new StringBuffer("@attrset ").append(query.attrset);
    if ( query.root != null ) {
      write(query.root, pqf);
    }
    return pqf.toString();
  }

  private static void write(QueryNode node, StringBuffer pqf) {
    if ( node.operator != null ) {
      pqf.append(" @").append(node.operator);
      write((QueryNode) node.children.get(0), pqf);
      write((QueryNode) node.children.get(1), pqf);
      return;
    }
    for ( Iterator i = node.attributes.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry attr = (Map.Entry) i.next();
      pqf.append(" @attr ").append(node.attrset == null ? "" : node.attrset+" ").append(attr.getKey()).append('=').append(attr.getValue());
    }
    pqf.append(' ');
    String term = node.term;
    if ( term.length() == 0 || term.startsWith("@") || term.startsWith("\"") || !term.matches("\\S+") ) {
      pqf.append('"').append(term.replaceAll("([\"\\\\])", "\\\\$1")).append('"');
    }
    else {
      pqf.append(term);
    }
  }
}
