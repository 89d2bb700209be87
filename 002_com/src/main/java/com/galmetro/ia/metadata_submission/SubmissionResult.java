/*
 * Serializable outcome of a submission: a success flag plus optional extra text, both fixed at
 * construction.
 */
package com.galmetro.ia.metadata_submission;

import java.io.Serializable;

public class SubmissionResult implements Serializable {

  private boolean result;
  private String additional_info;

  public SubmissionResult(boolean t) {
    // One-argument form leaves the additional info null.
    this(t,null);
  }

  public SubmissionResult(boolean t, String t_additional_info) {
    result=t;
    additional_info=t_additional_info;
  }

  public boolean getResult() {
    return result;
  }

  public String getAdditionalInfo() {
    return additional_info;
  }

}
