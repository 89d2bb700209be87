/*
 * Renders a collection-valued property of the enclosing DbForm tag's DynaBean as a list inside a
 * div, handing the drawing to CollectionOutputHelper. doStartTag finds the ancestor DbForm, opens
 * the div, and reads the property named by property_name with PropertyUtils. It then passes the
 * collection, the comma-split headings and the comma-split property names to the helper. Problems
 * such as no DynaBean, a null or non-collection value, or a lookup or I/O failure are written into
 * the page through ErrorOutputHelper rather than thrown. The tag's body is skipped.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;
import java.util.Collection;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class ManyToManyList extends TagSupport {

  private String id = null;  // The HTML id of the div container for this list.
  private String property_name;  // The collection that we want to display.
  private String column_headings_string = null;  // The column headings.
  private String column_property_names = null;  // the bean property names of the items.
  private boolean show_remove_button = false;  // Include a remove button.

  public void setId(String id) {
    this.id = id;
  }

  public void setPropertyName(String property_name) {
    this.property_name = property_name;
  }

  public void setColumnHeadings(String column_headings_string) {
    this.column_headings_string = column_headings_string;
  }

  public void setColumnPropertyNames(String column_property_names) {
    this.column_property_names = column_property_names;
  }

  public void setShowRemoveButton(boolean show_remove_button) {
    this.show_remove_button = show_remove_button;
  }

  public String getId() {
    return id;
  }

  public String getPropertyName() {
    return property_name;
  }

  public String getColumnHeadings() {
    return column_headings_string;
  }

  public String getColumnPropertyNames() {
    return column_property_names;
  }

  public boolean getShowRemoveButton() {
    return show_remove_button;
  }


  public int doStartTag()
    throws JspException {

    try {

      // Find the dbform parent so we can get the dynabean object to work with
      DbForm form_tag = (DbForm) findAncestorWithClass(this, DbForm.class);

      // Start displaying a div container.
      pageContext.getOut().write("<div");
      // The id attribute is written only when set and is inserted exactly as given; without it the
      // div has no id.
      if (id != null) {
        pageContext.getOut().write(" id=\"" + id + "\"");
      }
      pageContext.getOut().write(">\n");

      // Without an enclosing DbForm only an empty div is written, with no error message.
      if (form_tag != null) {

        DynaBean db = form_tag.getDynaBean();

        if (db != null) {

          Object result = null;
    
          try {

            // A failed lookup appears as an error message in the page rather than as an exception.
            // An IllegalArgumentException is caught just below, and any other failure is caught by
            // the outer catch.
            result = PropertyUtils.getProperty(db, property_name);

            if (result != null) {

              // The property is not null, now lets display at least the heading.
              if (result instanceof java.util.Collection) {
                Collection coll_attr = (Collection) result;
                // Both attribute strings must be set. They are split on commas without trimming,
                // so "Name, Date" yields the heading " Date". A null string throws inside the try
                // and is reported by the outer catch.
                String[] column_headings = column_headings_string.split(",");
                String[] column_attributes = column_property_names.split(",");
                String[] column_format_masks = null;
                CollectionOutputHelper.displayCollection(
                  pageContext.getOut(),
                  coll_attr,
                  column_headings,
                  column_attributes,
                  column_format_masks,
                  show_remove_button,
                  false,
                  false);
              } else {
                // The message carries the value's runtime class, so a String-valued property is
                // reported with "(java.lang.String)".
                ErrorOutputHelper.displayError(pageContext.getOut(), "Property " + property_name + " is not a collection (" + result.getClass().getName() + ")" +
                                               "and cannot be displayed via ManyToManyList");
              }
            } else {
              ErrorOutputHelper.displayError(pageContext.getOut(), "Property " + property_name + " is null");
            }

          } catch (IllegalArgumentException iae) {
            result = null;
            ErrorOutputHelper.displayError(pageContext.getOut(), iae.toString());
          }
        } else {
          ErrorOutputHelper.displayError(pageContext.getOut(), "Unable to lookup property " + property_name + " for ManyToManyList display");
        }
      }

      // End displaying the div container.
      pageContext.getOut().write("</div>");

    } catch (IOException e) {
      // I/O and other exceptions are printed to stderr and also written into the page, so
      // doStartTag does not throw for them.
      e.printStackTrace();
      ErrorOutputHelper.displayError(pageContext.getOut(), e.toString());
    } catch (Exception oe) {
      oe.printStackTrace();
      ErrorOutputHelper.displayError(pageContext.getOut(), oe.toString());
    }

    // The tag writes all its markup itself and ignores any body content.
    return SKIP_BODY;
  }

  /** 
   *  Simply continue with the rest of the page.
   */
  public int doEndTag()
    throws JspException {

    return EVAL_PAGE;
  }


}
