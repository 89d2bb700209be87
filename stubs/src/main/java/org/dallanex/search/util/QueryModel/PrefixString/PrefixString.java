/*
 * Stand-in for the maker's search engine, which no registry serves: a query in prefix notation (PQF):
 * @attrset, @and, @or, @not, @attr type=value (optionally after an attribute set), and terms,
 * bare or in double quotes. For example
 * @attrset bib-1 @and @attr 1=1016 HEALTH @attr 1=2061 "S11 7GD".
 */
package org.dallanex.search.util.QueryModel.PrefixString;

import java.util.ArrayList;
import java.util.List;

import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.QueryModel;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.QueryNode;
import org.springframework.context.ApplicationContext;

public class PrefixString implements QueryModel {
  private String pqf;
  /** The tokens being read; a quoted token starts with a double quote. */
  private transient List tokens;
  private transient int next;

  public PrefixString(String pqf) {
    this.pqf = pqf;
  }

  public String toString() {
    return pqf;
  }

  public InternalModelRootNode toInternalQueryModel(ApplicationContext ctx) throws InvalidQueryException {
    tokens = tokenize(pqf);
    next = 0;
    InternalModelRootNode result = new InternalModelRootNode();
    if ( "@attrset".equals(peek()) ) {
      next++;
      result.attrset = take("attribute set");
    }
    if ( next < tokens.size() ) {
      result.root = node();
    }
    if ( next < tokens.size() ) {
      throw new InvalidQueryException("Unexpected "+tokens.get(next)+" in "+pqf);
    }
    return result;
  }

  private String peek() {
    return next < tokens.size() ? (String) tokens.get(next) : null;
  }

  private String take(String what) throws InvalidQueryException {
    if ( next >= tokens.size() ) {
      throw new InvalidQueryException("Missing "+what+" in "+pqf);
    }
    return (String) tokens.get(next++);
  }

  private QueryNode node() throws InvalidQueryException {
    QueryNode node = new QueryNode();
    String token = take("query");
    if ( token.equals("@and") || token.equals("@or") || token.equals("@not") ) {
      node.operator = token.substring(1);
      node.children.add(node());
      node.children.add(node());
      return node;
    }
    while ( token.equals("@attr") ) {
      String attr = take("attribute");
      if ( attr.indexOf('=') < 0 ) {
        node.attrset = attr;
        attr = take("attribute");
      }
      int eq = attr.indexOf('=');
      if ( eq <= 0 || eq == attr.length()-1 ) {
        throw new InvalidQueryException("Bad attribute "+attr+" in "+pqf);
      }
      node.attributes.put(attr.substring(0, eq), attr.substring(eq+1));
      token = take("term");
    }
    if ( token.startsWith("@") ) {
      throw new InvalidQueryException("Unknown operator "+token+" in "+pqf);
    }
    node.term = token.startsWith("\"") ? token.substring(1) : token;
    return node;
  }

  private static List tokenize(String pqf) throws InvalidQueryException {
    List result = new ArrayList();
    int i = 0;
    while ( i < pqf.length() ) {
      char c = pqf.charAt(i);
      if ( Character.isWhitespace(c) ) {
        i++;
      }
      else if ( c == '"' ) {
        StringBuffer term = new StringBuffer("\"");
        for ( i++; i < pqf.length() && pqf.charAt(i) != '"'; i++ ) {
          if ( pqf.charAt(i) == '\\' && i+1 < pqf.length() ) {
            i++;
          }
          term.append(pqf.charAt(i));
        }
        if ( i >= pqf.length() ) {
          throw new InvalidQueryException("Unterminated quote in "+pqf);
        }
        i++;
        result.add(term.toString());
      }
      else {
        int start = i;
        while ( i < pqf.length() && !Character.isWhitespace(pqf.charAt(i)) ) {
          i++;
        }
        result.add(pqf.substring(start, i));
      }
    }
    return result;
  }
}
