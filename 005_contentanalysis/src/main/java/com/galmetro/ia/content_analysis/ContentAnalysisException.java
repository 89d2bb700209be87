/*
 * Checked exception that StreamAnalyserImpl.analyse throws when no plugin handles a content type,
 * and that wraps any other failure met while fetching or analysing.
 */
package com.galmetro.ia.content_analysis;

public class ContentAnalysisException extends Exception {

  public ContentAnalysisException() {
    super();
  }

  public ContentAnalysisException(String message) {
    super(message);
  }

  public ContentAnalysisException(String message, Throwable cause) {
    super(message,cause);
  }

  public ContentAnalysisException(Throwable cause) {
    super(cause);
  }
}
