/*
 * Stand-in for the maker's search engine, which no registry serves: a result set status with one of the bits of
 * a mask set.
 */
package org.dallanex.search.util.ResultSet;

import org.dallanex.search.provider.iface.Condition;

public class RSStatusMaskCondition implements Condition {
  private int mask;

  public RSStatusMaskCondition(int mask) {
    this.mask = mask;
  }

  public boolean isSatisfied(TransformingIRResultSet result_set) {
    return ( result_set.getStatus() & mask ) != 0;
  }
}
