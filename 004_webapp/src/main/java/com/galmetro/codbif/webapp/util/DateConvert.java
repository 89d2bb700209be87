package com.galmetro.codbif.webapp.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns the toString() text of a date (java.sql.Date, Timestamp or java.util.Date) into the text
 * shown on a page. Text that is not a whole date gives null.
 */
public class DateConvert {

  private static final String[][] FORMATS = {
    { "yyyy-MM-dd HH:mm:ss", "dd MMM yyyy HH:mm" },
    { "yyyy-MM-dd", "dd MMM yyyy" },
    { "EEE MMM dd HH:mm:ss zzz yyyy", "dd MMM yyyy HH:mm" } };

  public static String getFormattedDateString(String text) {
    if ( text == null ) {
      return null;
    }
    for ( int i=0; i<FORMATS.length; i++ ) {
      SimpleDateFormat in = new SimpleDateFormat(FORMATS[i][0], Locale.ENGLISH);
      in.setLenient(false);
      ParsePosition pos = new ParsePosition(0);
      Date d = in.parse(text, pos);
      // A timestamp may end with its fraction of a second, as in "2004-05-01 13:00:00.0".
      if ( ( d != null ) && text.substring(pos.getIndex()).matches("(\\.[0-9]+)?") ) {
        return new SimpleDateFormat(FORMATS[i][1], Locale.ENGLISH).format(d);
      }
    }
    return null;
  }
}
