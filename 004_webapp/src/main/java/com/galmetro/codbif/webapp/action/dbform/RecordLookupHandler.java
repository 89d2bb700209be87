package com.galmetro.codbif.webapp.action.dbform;

import java.util.List;

import net.sf.hibernate.Session;

/**
 * Handler enabling record lookups from the db form to be inserted into the processing.
 */
public interface RecordLookupHandler {

  /**
   * Lookup a record with the passed identifier.
   */
  public List lookup( Session hibernate_session, String search_value, String param_1, String param_2, String param_3 );
}
