/*
 * Declares one update check that takes a Hibernate session and a Spring context and returns a
 * boolean.
 */
package com.galmetro.codbif.core.update;

import net.sf.hibernate.Session;

import org.springframework.context.ApplicationContext;

public interface UpdateManager {

  /**
   * Check for updates
   */
  public boolean checkForUpdates(Session hibernatesession, ApplicationContext appcontext);

}
