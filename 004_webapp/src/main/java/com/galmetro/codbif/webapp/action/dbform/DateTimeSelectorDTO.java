package com.galmetro.codbif.webapp.action.dbform;

/**
 * The day, month, year and hour posted by one DateTimeSelector, as text.
 */
public class DateTimeSelectorDTO extends DateSelectorDTO {
  private String hour = null;

  public String getHour() {
    return hour;
  }

  public void setHour(String hour) {
    this.hour = hour;
  }
}
