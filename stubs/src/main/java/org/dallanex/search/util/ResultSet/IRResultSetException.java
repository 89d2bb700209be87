/*
 * Stand-in for the maker's search engine, which no registry serves: records that cannot be had from a result
 * set.
 */
package org.dallanex.search.util.ResultSet;

public class IRResultSetException extends Exception {
  public IRResultSetException(String message) {
    super(message);
  }

  public IRResultSetException(String message, Throwable cause) {
    super(message, cause);
  }
}
