/*
 * Writes the fixed text "TypedownLookupHelper" to the given JSP writer; display ignores its class,
 * attribute and action arguments.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class TypedownLookupHelper {

  public static void display(JspWriter out,
                             String target_class,
                             String target_class_search_attribute,
                             String lookup_ok_action, String not_found_action) throws IOException {

    out.write("TypedownLookupHelper");
  }

}
