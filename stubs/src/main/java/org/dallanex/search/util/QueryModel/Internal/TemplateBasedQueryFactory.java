/*
 * Stand-in for the maker's search engine, which no registry serves: fills a template query from the fields
 * of a form.
 */
package org.dallanex.search.util.QueryModel.Internal;

import java.util.Map;

public class TemplateBasedQueryFactory {

  /**
   * A copy of the template whose terms $name take the value of field name in params (a String or
   * String[], as a request's parameter map has them). A term whose field is empty is dropped, and
   * so is an operator left with nothing to join; one left with a single side becomes that side.
   */
  public static InternalModelRootNode visit(InternalModelRootNode template, Map params) {
    InternalModelRootNode result = new InternalModelRootNode();
    result.attrset = template.attrset;
    result.root = template.root == null ? null : fill(template.root.copy(), params);
    return result;
  }

  private static QueryNode fill(QueryNode node, Map params) {
    if ( node.operator == null ) {
      if ( node.term != null && node.term.startsWith("$") ) {
        Object value = params.get(node.term.substring(1));
        if ( value instanceof String[] ) {
          value = ((String[]) value).length > 0 ? ((String[]) value)[0] : null;
        }
        node.term = value == null ? "" : value.toString().trim();
      }
      return node.term == null || node.term.length() == 0 ? null : node;
    }
    QueryNode left = fill((QueryNode) node.children.get(0), params);
    QueryNode right = fill((QueryNode) node.children.get(1), params);
    if ( left == null ) {
      // Without its left side, a not has nothing to keep.
      return node.operator.equals("not") ? null : right;
    }
    if ( right == null ) {
      return left;
    }
    node.children.set(0, left);
    node.children.set(1, right);
    return node;
  }
}
