/*
 * Fills ${path} placeholders in text with values read by BeanUtils from the input map, which is
 * wrapped in an InputHolder. For example, "Hi ${params.name}!" splits into "Hi ", "{params.name"
 * and "!". The middle part yields the path params.name, which resolves to the map's "name" entry.
 */
package com.galmetro.codbif.core.template;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;

public class SimpleTemplateProcessor {
  public static String process(String template_text, Map template_input) {
    // Tokenize the template text on $ and } - any field that starts with { must evaluate as a bean reference path
    String[] components = template_text.split("[$}]");
    StringWriter sw = new StringWriter();
    InputHolder ih = new InputHolder(template_input);
    for ( int ci=0; ci<components.length; ci++ ) {
      // Any part that starts with {, even one not preceded by $, is treated as a path.
      if ( components[ci].length() > 0 && components[ci].charAt(0) == '{' ) {
        String path = components[ci].substring(1);
        try {
          String value = BeanUtils.getProperty(ih,path);
          sw.write(value);
        }
        catch ( IllegalAccessException iae ) {
          // A lookup failure writes an error message into the output instead of throwing.
          sw.write("java.lang.IllegalAccessException processing "+path);
        }
        catch ( InvocationTargetException ite ) {
          sw.write("java.lang.reflect.InvocationTargetException processing "+path);
        }
        catch ( NoSuchMethodException nsme ) {
          sw.write("java.lang.NoSuchMethodException processing "+path);
        }
      }
      else {
        sw.write(components[ci]);
      }
    }
    return sw.toString();
  }
}
