/*
 * Reads a date property from the enclosing DbForm's DynaBean and writes three select boxes, for
 * day, month and year, with the stored parts preselected. The stored value's string form is cut at
 * fixed positions: year from characters 0-3, month from 5-6 and day from 8-9. It must therefore
 * start in yyyy-MM-dd order. The validate, css and asterisk attributes decorate each select the
 * same way. The year list spans from_year to to_year, widened to include a stored year. A missing
 * DbForm or DynaBean produces a text message instead of selects.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * The DateSelector tag renders a set of dropdown boxes to allow the user to select a date.
 *
 * 
 */
public class DateSelector extends TagSupport {
  private String property=null;
  private String id=null;
  private String from_year=null;
  private String to_year=null;
  /**
   * Fallbacks for unset from_year and to_year; like the attributes, they are parsed as integers
   * when the year list is built.
   */
  private static String FROM_YEAR="1970";
  private static String TO_YEAR="2006"; 
  private String validate=null;
  private String css=null;
  private String asterisk=null;

  
  /**
   * Display labels for months 1 to 12, indexed by month number minus one, while option values stay
   * numeric.
   */
  private static String[] month_names = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  
  public String getProperty() { return property; }
  public void setProperty(String property) { this.property= property; }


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
          Object result=null;

          // See if the parent object has the property we're trying to get.
          // If the lookup throws an IllegalArgumentException, just leave the result as null
          // and carry on regardless. This allows us to cater for new properties appearing
          // in the schema
          try {
            result = PropertyUtils.getProperty( db , property );
          }
          catch (IllegalArgumentException iae) {
            result = null;
          }

          System.out.println("Property "+ property);
          
          String value = "";
        
          String day = "";
          String month = "";
          String year = "";

          // A non-empty value shorter than ten characters makes substring throw, which the generic
          // handler turns into a JspException.
          if (result != null) {
            value = result.toString();
            if (value!=null && value.length() > 0) {
              day = value.substring(8,10);
              month = value.substring(5,7);
              year = value.substring(0,4);
            }
          }


          /*****/
          /** Output day selector **/
          /*****/
          pageContext.getOut().write("<b> day </b>" );
          // Each select name joins a fixed part prefix with the property, so the three selects for
          // one property have distinct names.
          pageContext.getOut().write("<select name=\"DateSelector__Day__");
          pageContext.getOut().write(property);
          pageContext.getOut().write("\" size=\"1\"");
          // validate enables the required and exclude attributes only when it equals true,
          // ignoring case; any other value leaves the select without them.
          if ( (validate!=null) && (validate.compareToIgnoreCase("true")==0) ) {
            pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" " );
          }
          if ( css != null ) {
            pageContext.getOut().write(" class=\""+css+"\"" );
          }
          pageContext.getOut().write(">");
          // Days are zero-padded to match the stored substring, so day "07" selects option 07;
          // with no stored date none is marked selected, and all 31 days are offered regardless of
          // month.
          for (int n = 1; n <= 31; n++) {
            String selected = "";
            String daynum = Integer.toString(n);
            pageContext.getOut().write("<option value=\"");
            while ( daynum.length()<2 )
              daynum="0"+daynum;
            if (day.compareTo(daynum) == 0) selected = " selected";
            pageContext.getOut().write(daynum+"\"" + selected);
            pageContext.getOut().write(">"+daynum+"</option>");
          }

          pageContext.getOut().write("</select>");
          // An asterisk of true writes a plain marker, false writes nothing, and any other value
          // becomes the marker's CSS class.
          if ( asterisk != null ) {
            if ( asterisk.compareToIgnoreCase("true")==0 ) {
              pageContext.getOut().write("<sup> *</sup>");
            }
            else if ( ( asterisk.compareToIgnoreCase("true")!=0) && ( asterisk.compareToIgnoreCase("false")!=0) ) {
              pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
            }
          }

          /*****/
          /** Output month selector **/
          /*****/
          pageContext.getOut().write("<b> month </b>" );
          pageContext.getOut().write("<select name=\"DateSelector__Month__"+property+"\" size=\"1\"");
          if ( (validate!=null) && (validate.compareToIgnoreCase("true")==0) ) {
            pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" " );
          }
          if ( css != null ) {
            pageContext.getOut().write(" class=\""+css+"\"" );
          }
          pageContext.getOut().write(">");
          // Months likewise run 01 to 12 and are compared as two-character strings against the
          // stored month.
          for (int n = 1; n <= 12; n++) {
            String selected = "";
            String monthnum = Integer.toString(n);
            pageContext.getOut().write("<option value=\"");
            while ( monthnum.length()<2 )
              monthnum="0"+monthnum;
            if ( month.compareTo(monthnum) == 0) selected = " selected";
            pageContext.getOut().write(monthnum+"\"" + selected);
            // Option values are padded numbers while labels come from month_names, so month 03
            // shows Mar.
            pageContext.getOut().write(">"+month_names[n-1]+"</option>");
          }

          pageContext.getOut().write("</select>");
          if ( asterisk != null ) {

            if ( asterisk.compareToIgnoreCase("true")==0 ) {
              pageContext.getOut().write("<sup> *</sup>");
            }
            else if ( ( asterisk.compareToIgnoreCase("true")!=0) && ( asterisk.compareToIgnoreCase("false")!=0) ) {
             pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
            }
          }

          /*****/
          /** Output year selector **/
          /*****/
          pageContext.getOut().write("<b> year </b>" );
          pageContext.getOut().write("<select name=\"DateSelector__Year__"+property+"\" size=\"1\"");
          if ( (validate!=null) && (validate.compareToIgnoreCase("true")==0) ) {
            pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" " );
          }
          if ( css != null ) {
            pageContext.getOut().write(" class=\""+css+"\"" );
          }
          pageContext.getOut().write(">");
          // Defaults are stored into the fields themselves, so the instance keeps them afterwards.
          if ( from_year == null )
            from_year=FROM_YEAR;
          if ( to_year == null )
            to_year=TO_YEAR;

          // Non-numeric years throw NumberFormatException, which the generic handler below turns
          // into a JspException. If from_year is above to_year, only a stored year is offered.
          int fy = Integer.parseInt(from_year);
          int ty = Integer.parseInt(to_year);
          // A stored year outside the range is offered too, so saving the form keeps it
          if ( year.length() > 0 ) {
            // For example, a range of 1990 to 2000 with stored year 1985 yields options 1985
            // through 2000.
            fy = Math.min(fy, Integer.parseInt(year));
            ty = Math.max(ty, Integer.parseInt(year));
          }

          // Bounds are inclusive, so both end years appear as options.
          for (int n = fy; n <= ty; n++) {
            String selected = "";
            String yearnum = Integer.toString(n);
            pageContext.getOut().write("<option value=\"");
            // Padding only affects years below ten; a four-digit stored year compares equal to its
            // own option text.
            while ( yearnum.length()<2 )
              yearnum="0"+yearnum;
            if ( year.compareTo(yearnum) == 0) selected = " selected";
            pageContext.getOut().write(yearnum+"\"" + selected);
            pageContext.getOut().write(">"+yearnum+"</option>");
          }
          pageContext.getOut().write("</select>");
          if ( asterisk != null ) {

            if ( asterisk.compareToIgnoreCase("true")==0 ) {
              pageContext.getOut().write("<sup> *</sup>");
            }
            else if ( ( asterisk.compareToIgnoreCase("true")!=0) && ( asterisk.compareToIgnoreCase("false")!=0) ) {
              pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
            }
          }

        }
        else {
          // Without a DynaBean or an enclosing DbForm the tag writes diagnostic text and still
          // returns SKIP_BODY rather than failing.
          pageContext.getOut().write("Unable to get dynabean tag");
        }
      }
      else {
        pageContext.getOut().write("Unable to get parent tag");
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
    // The body is never evaluated; all output is written here in doStartTag.
    return TagSupport.SKIP_BODY;
  }

  public int doEndTag() throws JspException {
    return TagSupport.EVAL_PAGE;
  }


  /**
   * The underscore accessors make the JSP attribute names from_year and to_year.
   */
  public String getFrom_year() {
    return from_year;
  }

  public void setFrom_year(String from_year) {
    this.from_year = from_year;
  }

  public String getTo_year() {
    return to_year;
  }

  public void setTo_year(String to_year) {
    this.to_year = to_year;
  }

  public String getAsterisk() {
    return asterisk;
  }

  public void setAsterisk(String asterisk) {
    this.asterisk = asterisk;
  }

  public String getCss() {
    return css;
  }

  public void setCss(String css) {
    this.css = css;
  }

  public String getValidate() {
    return validate;
  }

  public void setValidate(String validate) {
    this.validate = validate;
  }

}
