package com.galmetro.ia.oai;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 *  This class is an envelope around the header of a single oai record 
 */
public class OAIItemHeaderInfo implements Serializable
{
  /**
   * Fields are public and also exposed by getters. The constructor stores the given values without
   * checks.
   */
  public String class_name;
  public Serializable id;
  public Timestamp timestamp;

  public OAIItemHeaderInfo(String class_name, Serializable id, Timestamp timestamp)
  {
    this.class_name = class_name;
    this.id = id;
    this.timestamp = timestamp;
  }

  public String getClassName()
  {
    return class_name;
  }

  public Serializable getId()
  {
    return id;
  }

  public Timestamp getTimestamp()
  {
    return timestamp;
  }

}
