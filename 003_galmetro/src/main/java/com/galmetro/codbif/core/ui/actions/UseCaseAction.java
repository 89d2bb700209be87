/*
 * Declares five callbacks, for close, save and commit events, each given the object being handled
 * and a Hibernate session; any of them may throw Exception.
 */
package com.galmetro.codbif.core.ui.actions;

import net.sf.hibernate.Session;

public interface UseCaseAction {
  public void onClose(Object hdo, Session sess) throws Exception;
  public void preSave(Object hdo, Session sess) throws Exception;
  public void preCommit(Object hdo, Session sess) throws Exception;
  public void postSave(Object hdo, Session sess) throws Exception;
  public void postCommit(Object hdo, Session sess) throws Exception;
}
