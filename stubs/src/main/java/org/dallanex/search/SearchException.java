/*
 * Stand-in for the maker's search engine, which no registry serves: a search that could not be run.
 */
package org.dallanex.search;

public class SearchException extends Exception {
  public SearchException(String message) {
    super(message);
  }

  public SearchException(String message, Throwable cause) {
    super(message, cause);
  }
}
