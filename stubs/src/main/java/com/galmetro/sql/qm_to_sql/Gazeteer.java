/*
 * Stand-in for the maker's query-to-SQL library, which no registry serves: turns a place name into
 * its geometry, as WKT.
 */
package com.galmetro.sql.qm_to_sql;

public interface Gazeteer {
  public String lookupWKTForPlaceName(String place_name);

  /** The place's geometry, widened by near units each way when it is a point. */
  public String lookupWKTForNearPlaceName(String place_name, long near);
}
