/*
 * Writes a message inside a div of class cb_error to the JSP output, printing any IOException
 * instead of throwing it.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class ErrorOutputHelper {
  public static void displayError(JspWriter out, String message) {
    try {
      out.write("<div class=\"cb_error\">"+message+"</div>");
    }
    catch(IOException ioe) {
      ioe.printStackTrace();
    }
  }
}
