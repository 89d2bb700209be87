/*
 * Checked exception used by the review service, carrying a message and, optionally, the underlying
 * cause.
 */
package com.galmetro.ia.review;

public class ReviewException extends Exception {
  public ReviewException(String reason) {
    super(reason);
  }
  public ReviewException(String reason, Throwable throwable) {
    super(reason, throwable);
  }
}
