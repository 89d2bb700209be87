/*
 * Gives every kind of logged event an id and the time it happened; subclasses add the event's
 * details.
 */
package com.galmetro.ia.log;

import java.util.Date;

/**
 * Something that happened, and when.
 */
public class EventRecordHDO {

  private Long id;
  private Date event_date;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public Date getEventDate() {
    return event_date;
  }

  public void setEventDate(Date event_date) {
    this.event_date = event_date;
  }

}
