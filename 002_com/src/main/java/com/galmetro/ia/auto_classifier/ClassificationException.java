/*
 * Checked exception for classification failures, carrying a message and optionally a cause.
 */
package com.galmetro.ia.auto_classifier;

public class ClassificationException extends Exception {

  public ClassificationException(String reason) {
    super(reason);
  }

  public ClassificationException(String reason, Throwable throwable) {
    super(reason,throwable);
  }
}
