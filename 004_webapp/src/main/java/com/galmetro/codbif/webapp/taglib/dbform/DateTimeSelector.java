/*
 * Renders a date-and-hour input for one property of the bean held by the enclosing DbForm tag.
 * doStartTag finds that ancestor, reads the property through PropertyUtils, and cuts the value's
 * text into year, month, day and hour strings. When editable is set, it writes four select lists
 * (day, month, year and hour) with the matching option preselected. Otherwise it writes the value
 * as formatted by DateConvert. The enclosing DbForm must already have run its doStartTag, because
 * the bean, the object, the base directory and the edit-permission flag all come from it.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import com.galmetro.codbif.webapp.util.DateConvert;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Tag attributes arrive through the setters. from_year and to_year are kept as strings and are
 * parsed as integers only when the editable year list is written.
 */
public class DateTimeSelector extends TagSupport {
	
  private String property = null;
  private String id = null;
  /**
   * Year range bounds as decimal strings. When null, they fall back to FROM_YEAR and TO_YEAR at
   * render time, and the range is widened to include a stored year.
   */
  private String from_year = null;
  private String to_year = null;
  /**
   * Default year range, used only when the matching attribute is null.
   */
  private static String FROM_YEAR = "1970";
  private static String TO_YEAR = "2006";
  /**
   * Bounds of the hour list, parsed each time it is written; 0 to 23 gives 24 options.
   */
  private static String FROM_HOUR = "0";
  private static String TO_HOUR = "23";
  private static String FROM_MIN = "0";
  private static String TO_MIN = "59";
  /**
   * validate set to "true" (in any case) adds required markers to each select, css becomes each
   * select's class, and asterisk controls the marker written after each select.
   */
  private String validate = null;
  private String css = null;
  private String asterisk = null;
  /**
   * False means the value is only shown as formatted text.
   */
  private boolean editable = false;

  /**
   * Month labels indexed by month number minus one, so option value 01 shows Jan.
   */
  private static String[] month_names = new String[] { "Jan", "Feb", "Mar",
														"Apr", "May", "Jun",
														"Jul", "Aug", "Sep",
														"Oct", "Nov", "Dec"}; 

  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public String getId() {
    return id;
  }

  public void setId(String id){
    this.id=id;
  }

  public String getProperty() {
      return property;
    }

  public void setProperty(String property) {
      this.property = property;
    }


  public int doStartTag() throws JspException {
      try {

        // The ancestor lookup walks up the tag nesting. Without an enclosing DbForm, a plain
        // message is written instead of the input.
        DbForm form_tag = (DbForm)findAncestorWithClass(this, DbForm.class);
        System.err.println("Result of findAncestorWithClass=\""+form_tag+"\"");
        if(form_tag!=null) {
          DynaBean db = form_tag.getDynaBean();
          System.err.println("Result of parent_tag.getDynaBean:"+db);
          if(db!=null) {
            Object result = null;
            try{
              // PropertyUtils throws IllegalArgumentException for a null bean or property name;
              // that case is treated as having no stored value, while other lookup failures reach
              // the outer catch.
              result = PropertyUtils.getProperty(db, property);
            }catch(IllegalArgumentException iae) {
              result = null;
            }

            System.out.println("Property "+property);

            String value = "";
            String day = "";
            String month = "";
            String year = "";
            String hour = "";

            // The parts are cut at fixed positions, so the text must be laid out like 2004-03-07
            // 14:30:00, giving year 2004, month 03, day 07 and hour 14. A non-empty text shorter
            // than 13 characters makes substring throw, which the outer catch turns into a
            // JspException. A null or empty value leaves every part empty, so no option is
            // preselected.
            if (result != null){
            	value = result.toString();
            	if (value != null && value.length() > 0){
            		hour = value.substring(11, 13);
            		day = value.substring(8, 10);
                    month = value.substring(5, 7);
                    year = value.substring(0, 4);
            	}
            }
           
            // The permissions link appears only when the form is secure, DbForm's sysadmin role
            // check passed, and an object was loaded. The target is the object's class name plus
            // the property, for example pkg.Person.birth_date.
            if (form_tag.getSecure() && form_tag.showEditPerms() && form_tag.getObject()!= null){
            	String target_id = form_tag.getObject().getClass().getName()+"."+property;
            	String base_dir = form_tag.getBaseDir();
            	pageContext.getOut().write("<a href=\""+base_dir+"/editPerms.do?target="+target_id+"&target_class=Field\" " +
            			"target=\"new\"><img src=\""+base_dir+"/images/stock-lockscreen.png\" style=\"border:0\"/></a>");
            }
            if (editable) {
//            	write out day
            	pageContext.getOut().write("<b>" + " day " + "</b>");
                // Each select's name joins a part label with the property, so the four parts of
                // one property, and the selectors of different properties, post under distinct
                // names.
                pageContext.getOut().write("<select " + "name=\"" +
                                           "DateTimeSelector__Day__" + property + "\"" +
                                           " size=\"1\"");
                // The same validate and css handling is repeated for each of the four selects.
                if(validate!=null && validate.compareToIgnoreCase("true")==0) {
                  pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" ");
                }
                if(css!=null) {
                  pageContext.getOut().write(" class=\""+css+"\"");
                }
                pageContext.getOut().write(">");
                // Days run 01 to 31 for every month. Each value is zero-padded so it can match the
                // two-character day cut from the stored text, e.g. n=7 becomes 07.
                for (int n=1; n <= 31; n++){
                	String selected = "";
                	String daynum = Integer.toString(n);
                    pageContext.getOut().write("<option value=\"");
                    while (daynum.length() < 2){
                    	daynum = "0" + daynum;
                    }
                    if (day.compareTo(daynum) == 0){
                    	selected = " selected";
                    }
                    pageContext.getOut().write(daynum+"\""+
                                               selected);
                    pageContext.getOut().write(">" + daynum +
                                               "</option>");
                  }
                  pageContext.getOut().write("</select>");
                  // An asterisk of "true" writes a plain marker, "false" writes none, and any
                  // other value is used as the marker's CSS class; the comparisons ignore case.
                  if(asterisk!=null) {
                    if(asterisk.compareToIgnoreCase("true")==0) {
                      pageContext.getOut().write("<sup> *</sup>");
                    }else if(asterisk.compareToIgnoreCase("true")!=0 && asterisk.compareToIgnoreCase("false")!=0) {
                      pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
                    }
                  }

//              write out month
            	pageContext.getOut().write("<b>" + " month " + "</b>");
                pageContext.getOut().write("<select " + "name=\"" +
                                           "DateTimeSelector__Month__" + property + "\"" +
                                           " size=\"1\"");
                if(validate!=null && validate.compareToIgnoreCase("true")==0) {
                  pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" ");
                }
                if(css!=null) {
                  pageContext.getOut().write(" class=\""+css+"\"");
                }
                pageContext.getOut().write(">");
                // Month options post 01 to 12 but show the short name from month_names.
                for (int n=1; n <= 12; n++){
                	String selected = "";
                	String monthnum = Integer.toString(n);
                    pageContext.getOut().write("<option value=\"");
                    while (monthnum.length() < 2){
                    	monthnum = "0" + monthnum;
                    }
                    if (month.compareTo(monthnum) == 0){
                    	selected = " selected";
                    }
                    pageContext.getOut().write(monthnum+"\""+
                                               selected);
                    pageContext.getOut().write(">" + month_names[n-1] +
                                               "</option>");
                  }
                  pageContext.getOut().write("</select>");
                  if(asterisk!=null) {
                    if(asterisk.compareToIgnoreCase("true")==0) {
                      pageContext.getOut().write("<sup> *</sup>");
                    }else if(asterisk.compareToIgnoreCase("true")!=0 && asterisk.compareToIgnoreCase("false")!=0) {
                      pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
                    }
                  }
//              write out year
            	pageContext.getOut().write("<b>" + " year " + "</b>");
                pageContext.getOut().write("<select " + "name=\"" +
                                           "DateTimeSelector__Year__" + property + "\"" +
                                           " size=\"1\"");
                if(validate!=null && validate.compareToIgnoreCase("true")==0) {
                  pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" ");
                }
                if(css!=null) {
                  pageContext.getOut().write(" class=\""+css+"\"");
                }
                pageContext.getOut().write(">");
                // Null range attributes fall back to the class defaults.
                if(from_year == null){
                  from_year = FROM_YEAR;
                }
                if(to_year == null){
                  to_year = TO_YEAR;
                }
                // A non-numeric range value makes parseInt throw NumberFormatException, which is
                // reported through the outer catch as a JspException.
                int fy = Integer.parseInt(from_year);
                int ty = Integer.parseInt(to_year);
                // A stored year outside the range is offered too, so saving the form keeps it
                if (year.length() > 0) {
                  // Example: a range of 1970 to 2006 with stored year 1965 gives options 1965 to
                  // 2006, and a stored 2010 raises the top to 2010.
                  fy = Math.min(fy, Integer.parseInt(year));
                  ty = Math.max(ty, Integer.parseInt(year));
                }
                for (int n=fy; n <= ty; n++){
                	String selected = "";
                	String yearnum = Integer.toString(n);
                    pageContext.getOut().write("<option value=\"");
                    // Padding only affects years below 10; four-digit years match the stored year
                    // text directly.
                    while (yearnum.length() < 2){
                    	yearnum = "0" + yearnum;
                    }
                    if (year.compareTo(yearnum) == 0){
                    	selected = " selected";
                    }
                    pageContext.getOut().write(yearnum+"\""+
                                               selected);
                    pageContext.getOut().write(">" + yearnum +
                                               "</option>");
                  }
                  pageContext.getOut().write("</select>");
                  if(asterisk!=null) {
                    if(asterisk.compareToIgnoreCase("true")==0) {
                      pageContext.getOut().write("<sup> *</sup>");
                    }else if(asterisk.compareToIgnoreCase("true")!=0 && asterisk.compareToIgnoreCase("false")!=0) {
                      pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
                    }
                  }

//              write out Time
            	pageContext.getOut().write("<b>" + " time " + "</b>");
                pageContext.getOut().write("<select " + "name=\"" +
                                           "DateTimeSelector__Hour__" + property + "\"" +
                                           " size=\"1\"");
                if(validate!=null && validate.compareToIgnoreCase("true")==0) {
                  pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" ");
                }
                if(css!=null) {
                  pageContext.getOut().write(" class=\""+css+"\"");
                }
                pageContext.getOut().write(">");
                // Hours are whole only: options show HH:00, and stored minutes are not read.
                int fh = Integer.parseInt(FROM_HOUR);
                int th = Integer.parseInt(TO_HOUR);
                for (int n=fh; n <= th; n++){
                	String selected = "";
                	String hournum = Integer.toString(n);
                    pageContext.getOut().write("<option value=\"");
                    while (hournum.length() < 2){
                    	hournum = "0" + hournum;
                    }
                    if (hour.compareTo(hournum) == 0){
                    	selected = " selected";
                    }
                    pageContext.getOut().write(hournum+"\""+
                                               selected);
                    pageContext.getOut().write(">" + hournum + ":" + "00" +
                                               "</option>");
                  }
                  pageContext.getOut().write("</select>");
                  if(asterisk!=null) {
                    if(asterisk.compareToIgnoreCase("true")==0) {
                      pageContext.getOut().write("<sup> *</sup>");
                    }else if(asterisk.compareToIgnoreCase("true")!=0 && asterisk.compareToIgnoreCase("false")!=0) {
                      pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
                    }
                  }
            }
            else{
            	// just output in read-only format
            	String text = "";
            	// Read-only text comes from DateConvert; a null result, or a null from the
            	// formatter, leaves the output empty.
            	if (result != null && result.toString() != null){
            		String t = DateConvert.getFormattedDateString(result.toString());
            		if (t != null) text = t;
            	}
            	pageContext.getOut().write(text);
            }
          }else{
            // A missing bean or missing ancestor writes a short message instead of failing the
            // page.
            pageContext.getOut().write("Unable to get dynabean tag");
          }
        } else {
          pageContext.getOut().write("Unable to get parent tag");
        }

        // SKIP_BODY means any body content of this tag is not evaluated.
        return SKIP_BODY;
      } catch (IOException e) {
        e.printStackTrace();
        throw new JspTagException("An IOException occurred.");
      } catch (Exception oe) {
      	oe.printStackTrace();
      	throw new JspException("Another exception occured.");
      }
    }


  /**
   * The rest of the page is rendered normally.
   */
  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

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
    return (css);
  }

  public void setCss(String css) {
    this.css=css;
  }

  public String getValidate() {
    return validate;
  }

  public void setValidate(String validate) {
    this.validate = validate;
  }
}
