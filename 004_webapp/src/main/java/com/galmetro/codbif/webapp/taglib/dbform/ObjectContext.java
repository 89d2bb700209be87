package com.galmetro.codbif.webapp.taglib.dbform;

/**
 *  This interface is used to provide the dbform tag context so that it can tell you what object the
 *  form is in charge of displaying
 */
public interface ObjectContext {

  /** Get the object which this tag is responsible for.
   */
  public Object getObject();

}
