/*
 * Stand-in for the maker's search engine, which no registry serves: at least a number of records found.
 */
package org.dallanex.search.util.ResultSet;

import org.dallanex.search.provider.iface.Condition;

public class ResultCountCondition implements Condition {
  private int count;

  public ResultCountCondition(int count) {
    this.count = count;
  }

  public boolean isSatisfied(TransformingIRResultSet result_set) {
    return result_set.getFragmentCount() >= count;
  }
}
