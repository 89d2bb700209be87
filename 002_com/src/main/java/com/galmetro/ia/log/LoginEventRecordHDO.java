/*
 * Event record for a login, storing the user name and session id alongside the inherited event
 * date.
 */
package com.galmetro.ia.log;

import java.util.Date;

public class LoginEventRecordHDO extends EventRecordHDO {

  private String username;
  private String session_id;

  public LoginEventRecordHDO() {
  }

  public LoginEventRecordHDO(String t_username, String t_session_id) {
    // Stamps the current time here; the no-argument constructor leaves the date unset.
    setEventDate(new Date());
    username=t_username;
    session_id=t_session_id;
  }

  public String getUserName() {
    return username;
  }

  public void setUserName(String p) {
    username=p;
  }

  public String getSessionId() {
    return session_id;
  }

  public void setSessionId(String p) {
    session_id=p;
  }

}
