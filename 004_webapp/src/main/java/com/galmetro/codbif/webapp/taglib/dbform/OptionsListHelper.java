package com.galmetro.codbif.webapp.taglib.dbform;

import java.util.List;

import net.sf.hibernate.Session;

/**
 *  This interface is used to allow customising helper classes to allow lookups of entities.
 */
public interface OptionsListHelper {

  /**
   *  Each element of the returned list is an Object[] holding the option object and its label.
   *  @return a java.util.List containing the desired options
   */
  public List getOptions(Session session, Object caller_context_object);

}
