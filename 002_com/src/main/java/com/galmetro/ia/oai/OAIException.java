package com.galmetro.ia.oai;

/**
 *  An exception denoting a particular OAI error condition
 */
public class OAIException extends Exception
{
  private String reason = null;

  public OAIException()
  {
  }

  public OAIException(String reason)
  {
    super(reason);
    this.reason = reason;
  }

  public String toString()
  {
    // Returns only the reason, which is null when built with no argument.
    return reason;
  }
}
