/*
 * Declares pre- and post-save hooks taking a Hibernate session, an object and one field's name,
 * type and value.
 */
package com.galmetro.codbif.webapp.action.dbform;

import net.sf.hibernate.Session;

public interface DbFormEventHandler {
  
  public boolean preSave(Session hibernate_session, Object o, String fname, String ftype, Object fval);
  public boolean postSave(Session hibernate_session, Object o, String fname, String ftype, Object fval);
}
