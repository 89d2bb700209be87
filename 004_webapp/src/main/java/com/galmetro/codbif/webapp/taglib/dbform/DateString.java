package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;
import java.util.Date;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * The DateString tag renders a date property of the enclosing form as text.
 *
 * 
 */
public class DateString extends TagSupport {
  private String property=null;

  public void setProperty(String s) { property=s; }
  public String getProperty() { return property; }

  /**
   * Writes nothing when there is no enclosing DbForm or no dynabean.
   */
  public int doStartTag() throws JspException {
    try {

      // Find the enclosing form
      DbForm form_tag = (DbForm)findAncestorWithClass(this, DbForm.class);

      if (form_tag != null) {

        // Establish a reference to our dynabean
        DynaBean db = form_tag.getDynaBean();

        // Check to see if there really is a dynabean
        if ( db != null ) {

          // Where to store the property value
          Date date = null;

          // The property must hold a java.util.Date or null; any other type throws
          // ClassCastException, reported below as a JspException.
          date = (Date)PropertyUtils.getProperty( db , property );

          // A null date writes nothing at all, with no placeholder text.
          if ( date != null ) {
            pageContext.getOut().write(date.toString());
          }
        }
      }
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new JspTagException("An IOException occurred.");
    }
    catch (java.lang.Exception oe) {
      oe.printStackTrace();
      throw new JspException("Another exception occured.");
    }
    return TagSupport.SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return TagSupport.EVAL_PAGE;
  }
}
