package com.galmetro.codbif.webapp.action.dbform;

import net.sf.hibernate.Session;

public interface NotFoundHandler {
  
  /**
   * @param parent_obj - Parent object
   * @param offending_value - The string value for which the lookup query failed
   * @param offending_field - The string identifier of the field that we were trying to lookup
   * @param custom_attr_name - The custom attribute within which the lookup failed
   * @param returnfield - The object identifier which should be used to look up the selection result
   * 
   * This is a hook that is called when a destLookup fails.
   * 
   * @return An object reference that can be stuffed into a setter.
   */
  public Object handle(Session hibernate_session, Object parent_obj, String offending_value, String offending_field, String custom_attr_name, String returnfield);
}
