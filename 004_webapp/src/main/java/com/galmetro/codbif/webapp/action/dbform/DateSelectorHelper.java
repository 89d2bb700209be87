package com.galmetro.codbif.webapp.action.dbform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DateSelectorHelper {
  /**
   *  A Date Selector is a group of like-named dropdowns named DateSelector__Day__<Name>,
   *  DateSelector__Month__<Name> and DateSelector__Year__<Name>.
   *  When we post a parameter name, it's either a Day, a Month or a Year of some property;
   *  feed each parameter in so that we can create dates when we want values.
   */
  private Map dtomap = new LinkedHashMap();
  
  public void add(String param_name, String param_value) {
  
    String property = getPropertyNameFromDateSelectorName(param_name);
    DateSelectorDTO dsd = null;
    
    if(dtomap.containsKey(property)) {
  
      dsd = (DateSelectorDTO)dtomap.get(property);
    }
    else {
      dsd = new DateSelectorDTO();
    }
    
    if(DateSelectorHelper.isDay(param_name)) {
      
      dsd.setDay(param_value);
    }

    if(DateSelectorHelper.isMonth(param_name)) {

      dsd.setMonth(param_value);
    }

    if(DateSelectorHelper.isYear(param_name)) {

      dsd.setYear(param_value);
    }
    
    dtomap.put(property, dsd);
  }
  
  public Date constructDate(DateSelectorDTO dsd) {
    
    Date ret = null;
    String day = dsd.getDay();
    String month = dsd.getMonth();
    String year = dsd.getYear();
    
    if(day != null && month != null && year != null) {
      
      // We have enough data to construct a date.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      
      try {
        ret = sdf.parse(year+"-"+month+"-"+day);
      
      }
      catch(ParseException e) {
        
        // The component parts of the date do not constitute a valid date 
        System.err.println("Exception in DateSelectorHelper");
        e.printStackTrace();
      }
    }
    
    return ret;
  }
  
  public HashMap getDateMap(Map input) {

    Iterator i = dtomap.keySet().iterator();
    while(i.hasNext()) {

      String key = (String)i.next();
      DateSelectorDTO dsd = (DateSelectorDTO)dtomap.get(key);
      Date d = this.constructDate(dsd);
      input.put(key, d);
    }

    return (HashMap)input;
  }
  
  public static boolean isDateSelectorProperty(String test) {
 
    boolean ret = false;
    
    if(test.startsWith("DateSelector__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isDay(String test) {
 
    boolean ret = false;
    
    if(test.startsWith("DateSelector__Day__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isMonth(String test) {
    
    boolean ret = false;
    
    if(test.startsWith("DateSelector__Month__")) {
      
      ret = true;
    }
    return ret;
  }

  public static boolean isYear(String test) {
    
    boolean ret = false;
    
    if(test.startsWith("DateSelector__Year__")) {
      
      ret = true;
    }
    return ret;
  }

  public static String getPropertyNameFromDateSelectorName(String name) {
    
    String ret = null;
    String[] parts = name.split("__");
    if(parts != null && parts.length > 0) {
      
      for(int n=0; n < parts.length;n++) {
        
        ret = parts[n];
      }
    }
    
    System.out.println("%%%%%%%%%%%%Property = "+ret);
    return ret;
  }
}
