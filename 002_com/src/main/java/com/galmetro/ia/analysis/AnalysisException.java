/*
 * Checked exception for analysis failures, carrying a message and optionally a cause.
 */
package com.galmetro.ia.analysis;

public class AnalysisException extends Exception {

    public AnalysisException(String reason) {
        super(reason);
    }

    public AnalysisException(String reason, Throwable throwable) {
        super(reason,throwable);
    }
}
