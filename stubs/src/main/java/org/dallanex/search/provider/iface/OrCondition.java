/*
 * Stand-in for the maker's search engine, which no registry serves: any one of several conditions.
 */
package org.dallanex.search.provider.iface;

import org.dallanex.search.util.ResultSet.TransformingIRResultSet;

public class OrCondition implements Condition {
  private Condition[] conditions;

  public OrCondition(Condition[] conditions) {
    this.conditions = conditions;
  }

  public boolean isSatisfied(TransformingIRResultSet result_set) {
    for ( int i=0; i<conditions.length; i++ ) {
      if ( conditions[i].isSatisfied(result_set) ) {
        return true;
      }
    }
    return false;
  }
}
