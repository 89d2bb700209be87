package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspWriter;

import org.apache.commons.beanutils.PropertyUtils;

/**
 *
 * Helper class that performs the actual logic required to output a collection
 * of objects as part of a tag or jsp fragment.
 * 
 *
 */

public class CollectionOutputHelper {

  /**
   *
   * @param out Where to write output
   * @param result A collection to be displayed
   * @param column_headings Array of column headings
   * @param column_attributes Array of attribute names to be queried
   * @param format_masks Optional format masks, one per column
   * @param show_remove_button Display a remove button in the edit column
   * @param show_delete_button Currently unused
   * @param show_edit_button Currently unused
   */
  public static void displayCollection(JspWriter                      out,
                                       Collection                     result,
                                       String[]                       column_headings,
                                       String[]                       column_attributes,
                                       String[]                       format_masks,
                                       boolean                        show_remove_button,
                                       boolean                        show_delete_button,
                                       boolean                        show_edit_button) throws IOException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
    // Start table

    out.write("<table class=\"cb_record_table\"><tr>\n");

    // Output column headings
    for ( int i = 0; i < column_headings.length; i++ ) {
      out.write("<th align=\"left\">");
      out.write(column_headings[i]);
      out.write("</th>\n");
    }
    out.write("</tr>\n");

    // A null or empty collection still produces a table, holding only the heading row.
    if ((result != null) && (result.size()>0)) {
      Iterator i = result.iterator();

      // Walk the list of results and output a row for each one
      while ( i.hasNext() ) {
        Object o = i.next();
        out.write("<tr>");

        // Walk the list of fields and output a cell for each one
        for ( int fc = 0; fc < column_attributes.length; fc++ ) {
          // Names are trimmed so lists like "name, code" resolve. A missing property throws
          // NoSuchMethodException out of this method.
          Object res = PropertyUtils.getProperty(o,column_attributes[fc].trim());

          // start cell
          out.write("<td>");

          String format_mask = null;
          // Masks may be fewer than the columns; columns past the end get a null mask.
          if ( ( format_masks != null ) && ( format_masks.length > fc ) ) {
            format_mask=format_masks[fc].trim();
          }
          outputValue(out,res,format_mask);
          out.write("</td>");
        }

        // Every row gets this trailing cell even when no button is shown, so all rows keep the
        // same cell count.
        out.write("<td>");
        if ( show_remove_button ) {
          out.write("<input type=\"submit\" class=\"codbif_form_action_button\" value=\"remove\"/>");
        }
        out.write("</td>");

        out.write("</tr>");
      }
    }

    out.write("</table>\n");
  }


  /**
   * Writes the value, or a placeholder when it is null. The format mask is currently ignored.
   */
  public static void outputValue(JspWriter      out,
                                 Object         obj,
                                 String         format_mask) throws IOException {

    if ( obj != null ) {
      // Cell values are HTML-escaped; headings above are written as given.
      out.write(escapeHtml(obj.toString()));
    }
    else {
      out.write("- not set -");
    }
  }

  /**
   * Escapes &, <, >, double and single quotes, e.g. a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for ( int i = 0; i < s.length(); i++ ) {
      char c = s.charAt(i);
      switch ( c ) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
