package com.galmetro.ia.web_admin.util;

import java.util.HashMap;
import java.util.Map;

import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.QueryNode;

/**
 * A query as a reader would say it, such as title "walks" and subject "hills".
 */
public class HumanReadableVisitor {

  /** The bib-1 use attributes that the search form offers. */
  private static Map use_names = new HashMap();
  static {
    use_names.put("4", "title");
    use_names.put("21", "subject");
    use_names.put("62", "description");
    use_names.put("1016", "anywhere");
    use_names.put("2061", "near");
  }

  public static String toHumanReadableString(InternalModelRootNode query) {
    return query.root == null ? "" : visit(query.root);
  }

  private static String visit(QueryNode node) {
    if ( node.operator != null ) {
      return "("+visit((QueryNode) node.children.get(0))+" "+node.operator+" "+visit((QueryNode) node.children.get(1))+")";
    }
    Object use = node.attributes.get("1");
    String name = use == null ? null : (String) use_names.get(use.toString());
    return ( name == null ? "" : name+" " )+"\""+node.term+"\"";
  }
}
