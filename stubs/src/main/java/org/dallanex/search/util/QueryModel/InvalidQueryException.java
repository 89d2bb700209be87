/*
 * Stand-in for the maker's search engine, which no registry serves: a query that cannot be read.
 */
package org.dallanex.search.util.QueryModel;

public class InvalidQueryException extends Exception {
  public InvalidQueryException(String message) {
    super(message);
  }
}
