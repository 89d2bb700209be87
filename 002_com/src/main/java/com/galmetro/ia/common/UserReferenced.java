package com.galmetro.ia.common;

/**
 * Something a user owns and can name, such as an interest profile.
 */
public interface UserReferenced {

  public String getUserNameString();

  public Object getUniqueIdentifier();

}
