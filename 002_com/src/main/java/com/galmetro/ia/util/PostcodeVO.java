package com.galmetro.ia.util;

/**
  * A value object to carry postcode information between client and persistent
  * object layers
  */
public class PostcodeVO
{
  private String outcode = null;
  private String incode = null;

  /**
   * Expects two parts separated by one space, e.g. "AB1 2CD". Any other form leaves both getters
   * returning null.
   */
  public PostcodeVO(String single_string_postcode)
  {
    String[] components = single_string_postcode.split(" ");
    if ( components.length == 2 )
    {
      outcode = components[0];
      incode  = components[1];
    }
    else
      System.err.println("Problem processing postcode");
  }

  public String getOutcode()
  {
    return outcode;
  }
 
  public String getIncode()
  {
    return incode;
  }
}
