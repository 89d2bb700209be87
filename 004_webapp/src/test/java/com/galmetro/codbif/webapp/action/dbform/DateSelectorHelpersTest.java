/*
 * Checks that the date selector helpers gather fields named Selector__Part__property into one Date
 * per property, keyed by property name. It also checks that the static name tests recognise these
 * fields. The plain helper takes day, month and year. The DateTime helper also takes an hour, and
 * its name tests reject DateSelector-prefixed names.
 */
package com.galmetro.codbif.webapp.action.dbform;

import static org.junit.Assert.*;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class DateSelectorHelpersTest {

  /**
   * Dates are compared as minute-level text, so seconds or milliseconds in the helper's dates
   * cannot upset the asserts.
   */
  private static String format(Object date) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
  }

  @Test
  public void datePartsBecomeOneDatePerProperty() {
    DateSelectorHelper helper = new DateSelectorHelper();
    helper.add("DateSelector__Day__dateAdded", "07");
    // The year arrives before the month, so parts need not be added in day, month, year order.
    helper.add("DateSelector__Year__dateAdded", "2004");
    helper.add("DateSelector__Month__dateAdded", "03");
    // lastModified gets a day and a month but no year, which is the incomplete case asserted
    // below.
    helper.add("DateSelector__Day__lastModified", "31");
    helper.add("DateSelector__Month__lastModified", "12");

    Map dates = helper.getDateMap(new HashMap());
    assertEquals("2004-03-07 00:00", format(dates.get("dateAdded")));
    // A date missing one of its parts is null.
    assertTrue(dates.containsKey("lastModified"));
    assertNull(dates.get("lastModified"));
  }

  @Test
  public void dateTimePartsKeepTheAfternoonHour() {
    DateTimeSelectorHelper helper = new DateTimeSelectorHelper();
    helper.add("DateTimeSelector__Day__due", "01");
    helper.add("DateTimeSelector__Month__due", "06");
    helper.add("DateTimeSelector__Year__due", "2005");
    // Hour 12 must give 12:00 and hour 23 must give 23:00, so the hour is taken on a 24-hour
    // clock.
    helper.add("DateTimeSelector__Hour__due", "12");
    helper.add("DateTimeSelector__Day__next", "02");
    helper.add("DateTimeSelector__Month__next", "06");
    helper.add("DateTimeSelector__Year__next", "2005");
    helper.add("DateTimeSelector__Hour__next", "23");

    Map dates = helper.getDateMap(new HashMap());
    assertEquals("2005-06-01 12:00", format(dates.get("due")));
    assertEquals("2005-06-02 23:00", format(dates.get("next")));
  }

  @Test
  public void partNamesAreRecognised() {
    assertTrue(DateSelectorHelper.isDateSelectorProperty("DateSelector__Year__x"));
    assertFalse(DateSelectorHelper.isDateSelectorProperty("title"));
    assertTrue(DateTimeSelectorHelper.isHour("DateTimeSelector__Hour__x"));
    // A DateSelector name is not a DateTime part, so the two kinds of field stay apart.
    assertFalse(DateTimeSelectorHelper.isDay("DateSelector__Day__x"));
    // The property name is whatever follows the part, here x.
    assertEquals("x", DateTimeSelectorHelper.getPropertyNameFromDateSelectorName("DateTimeSelector__Hour__x"));
  }
}
