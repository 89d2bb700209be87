package com.galmetro.codbif.webapp.action.dbform;

/**
 * The day, month and year posted by one DateSelector, as text.
 */
public class DateSelectorDTO {
  private String day = null;
  private String month = null;
  private String year = null;

  public String getDay() {
    return day;
  }

  public void setDay(String day) {
    this.day = day;
  }

  public String getMonth() {
    return month;
  }

  public void setMonth(String month) {
    this.month = month;
  }

  public String getYear() {
    return year;
  }

  public void setYear(String year) {
    this.year = year;
  }
}
