/*
 * Implements each UseCaseAction callback as an empty method, so a subclass overrides only the
 * hooks it needs and inherits do-nothing behaviour for the rest.
 */
package com.galmetro.codbif.core.ui.actions;

import net.sf.hibernate.Session;

public abstract class AbstractUseCaseAction
  implements UseCaseAction {

  public void onClose(Object hdo, Session sess)
    throws Exception {
    // Default noop
  }

  public void preSave(Object hdo, Session sess)
    throws Exception {
    // Default noop
  }

  public void preCommit(Object hdo, Session sess)
    throws Exception {
    // Default noop
  }

  public void postSave(Object hdo, Session sess)
    throws Exception {
    // Default noop
  }

  public void postCommit(Object hdo, Session sess)
    throws Exception {
    // Default noop
  }

}
