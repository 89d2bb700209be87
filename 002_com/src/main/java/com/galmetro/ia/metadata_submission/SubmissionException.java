/*
 * Checked exception raised by submission calls, optionally carrying the underlying cause.
 */
package com.galmetro.ia.metadata_submission;

public class SubmissionException extends Exception {

  public SubmissionException(String reason) {
    super(reason);
  }

  public SubmissionException(String reason, Throwable t) {
    super(reason,t);
  }
}
