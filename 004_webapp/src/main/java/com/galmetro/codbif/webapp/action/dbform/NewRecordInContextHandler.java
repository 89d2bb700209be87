package com.galmetro.codbif.webapp.action.dbform;

import net.sf.hibernate.Session;

public class NewRecordInContextHandler implements NotFoundHandler {
  
  public Object handle(Session hibernate_session, Object parent_object, String offending_value, String offending_field, String custom_attr_name, String returnfield) {
    // No record is created here; callers always receive null.
    return null;
  }
}
