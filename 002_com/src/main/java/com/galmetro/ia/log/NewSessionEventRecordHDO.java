package com.galmetro.ia.log;

import java.util.Date;

/**
 * Records the start of an HTTP session.
 */
public class NewSessionEventRecordHDO extends EventRecordHDO {

  private String session_id;

  public NewSessionEventRecordHDO() {
  }

  public NewSessionEventRecordHDO(String session_id) {
    // The event is stamped with the time the object is made, not the time it is stored.
    setEventDate(new Date());
    this.session_id = session_id;
  }

  public String getSessionId() {
    return session_id;
  }

  public void setSessionId(String session_id) {
    this.session_id = session_id;
  }

}
