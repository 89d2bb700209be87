/*
 * Gathers posted dropdown values whose names are DateTimeSelector__Day__, __Month__, __Year__ or
 * __Hour__ followed by a property name, grouping each property's parts in one DTO, then turns each
 * group into a Date. Callers feed every parameter through add first, then call getDateMap, which
 * runs constructDate for each property in first-seen order and puts the result, or null when day,
 * month or year is missing or unparseable, into the given map.
 */
package com.galmetro.codbif.webapp.action.dbform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DateTimeSelectorHelper {
  /**
   * Property name to its DTO; a LinkedHashMap keeps properties in the order first posted.
   */
  private Map dtomap = new LinkedHashMap();
  
  public void add(String param_name, String param_value) {
  
    String property = getPropertyNameFromDateSelectorName(param_name);
    DateTimeSelectorDTO dsd = null;
    
    if(dtomap.containsKey(property)) {
  
      dsd = (DateTimeSelectorDTO)dtomap.get(property);
    }
    else {
      dsd = new DateTimeSelectorDTO();
    }
    
    if(DateTimeSelectorHelper.isDay(param_name)) {
      
      dsd.setDay(param_value);
    }

    if(DateTimeSelectorHelper.isMonth(param_name)) {

      dsd.setMonth(param_value);
    }

    if(DateTimeSelectorHelper.isYear(param_name)) {

      dsd.setYear(param_value);
    }
    
    if(DateTimeSelectorHelper.isHour(param_name)) {

      dsd.setHour(param_value);
    }
    
    // Needed for a newly created DTO; re-putting an existing key keeps its original position.
    dtomap.put(property, dsd);
  }
  
  public Date constructDate(DateTimeSelectorDTO dsd) {
    
    Date ret = null;
    String day = dsd.getDay();
    String month = dsd.getMonth();
    String year = dsd.getYear();
    String hour = dsd.getHour();
    
    // Hour is not checked here, only the three date parts.
    if(day != null && month != null && year != null) {
      
      // We have enough data to construct a date.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH");
      
      try {
        // For example year "2021", month "3", day "7", hour "14" gives "2021-3-7 14"; the default
        // lenient parse accepts single digits and rolls out-of-range values forward.
        ret = sdf.parse(year+"-"+month+"-"+day+" "+hour);
      
      }
      catch(ParseException e) {
        
        // The component parts of the date do not constitute a valid date 
        System.err.println("Exception in DateTimeSelectorHelper");
        e.printStackTrace();
      }
    }
    
    return ret;
  }
  
  public HashMap getDateMap(Map input) {

    Iterator i = dtomap.keySet().iterator();
    while(i.hasNext()) {

      String key = (String)i.next();
      DateTimeSelectorDTO dsd = (DateTimeSelectorDTO)dtomap.get(key);
      Date d = this.constructDate(dsd);
      input.put(key, d);
    }

    // The caller's map must be a HashMap, since the same object is cast and returned.
    return (HashMap)input;
  }
  
  public static boolean isDateTimeSelectorProperty(String test) {
 
    boolean ret = false;
    
    if(test.startsWith("DateTimeSelector__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isDay(String test) {
 
    boolean ret = false;
    
    if(test.startsWith("DateTimeSelector__Day__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isMonth(String test) {
    
    boolean ret = false;
    
    if(test.startsWith("DateTimeSelector__Month__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isYear(String test) {
    
    boolean ret = false;
    
    if(test.startsWith("DateTimeSelector__Year__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isHour(String test) {
    
    boolean ret = false;
    
    if(test.startsWith("DateTimeSelector__Hour__")) {
      
      ret = true;
    }
    return ret;
  }

  public static String getPropertyNameFromDateSelectorName(String name) {
    
    String ret = null;
    // For example "DateTimeSelector__Hour__start" splits to three parts and the last, "start", is
    // returned.
    String[] parts = name.split("__");
    if(parts != null && parts.length > 0) {
      
      for(int n=0; n < parts.length;n++) {
        
        ret = parts[n];
      }
    }
    
    return ret;
  }
}
