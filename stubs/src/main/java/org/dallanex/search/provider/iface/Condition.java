/*
 * Stand-in for the maker's search engine, which no registry serves: something to wait for on a result set.
 */
package org.dallanex.search.provider.iface;

import org.dallanex.search.util.ResultSet.TransformingIRResultSet;

public interface Condition {
  public boolean isSatisfied(TransformingIRResultSet result_set);
}
