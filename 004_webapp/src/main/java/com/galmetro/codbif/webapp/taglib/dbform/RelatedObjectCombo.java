/*
 * Renders a select element for a single related-object property of the enclosing DbForm's
 * DynaBean. The current value is read from the DynaBean and turned into an object-id string with
 * HibernateObjectId and the form's session. Options come from an OptionsListHelper, which is given
 * that session and the form's object. The option whose id string equals the current one is marked
 * selected, and a leading blank option valued **NULL** stands for no selection. A missing form or
 * DynaBean is reported as plain text, and other failures are rethrown as JspException.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import com.galmetro.codbif.webapp.action.dbform.HibernateObjectId;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class RelatedObjectCombo extends TagSupport {

  /**
   * DynaBean property holding the related object; the select is named after it with a _sel suffix.
   */
  private String property=null;
  private String id = null;
  private boolean editable = false;
  /**
   * Supplies the options as Object[] rows of object then label. When null, the select has no
   * options.
   */
  private OptionsListHelper options_helper = null;
  private String class_name;
  private String id_property_name;
  /**
   * "true", in any letter case, adds required and exclude attributes whose excluded value matches
   * the **NULL** blank option.
   */
  private String validate = null;
  private String regexp = null;
  private String css = null;
  /**
   * "true" adds a plain marker, and "false" or null add none. Any other value becomes the marker's
   * CSS class.
   */
  private String asterisk = null;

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

  public String getRegexp() {
    return regexp;
  }

  public void setRegexp(String regexp) {
    this.regexp = regexp;
  }

  public String getValidate() {
    return validate;
  }

  public void setValidate(String validate) {
    this.validate = validate;
  }

  public void setProperty(String property) {
    this.property = property;
  }

  public String getProperty() {
    return property;
  }

  public void setClassName(String class_name) {
    this.class_name = class_name;
  }

  public String getClassName() {
    return class_name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public String getIdPropertyName() {
    return id_property_name;
  }

  public void setIdPropertyName(String id_property_name) {
    this.id_property_name = id_property_name;
  }

  public boolean getEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public OptionsListHelper getHelper() {
    return options_helper;
  }

  public void setHelper(OptionsListHelper options_helper) {
    this.options_helper = options_helper;
  }

  public RelatedObjectCombo() {
  }

  public int doStartTag()
    throws JspException {

    try {

      // Find the dbform parent so we can get the dynabean object to work with
      DbForm form_tag = (DbForm) findAncestorWithClass(this, DbForm.class);

      if (form_tag != null) {

        DynaBean db = form_tag.getDynaBean();

        if (db != null) {

          Object result = null;
          Object key = null;

          // A failed lookup is printed and leaves key null, so no real option is preselected.
          try {

            result = PropertyUtils.getProperty(db, property);

            if ( result != null ) {
              // Options are matched against this id string, not by object equality.
              key = HibernateObjectId.toObjectIDString(result,form_tag.getSession());
            }

          } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
          }


          pageContext.getOut().write("<select name=\""+property+"_sel\" ");

          if ( ( validate != null ) && ( validate.compareToIgnoreCase("true") == 0 ) ) {
            pageContext.getOut().write(" required=\"1\" exclude=\"**NULL**\" ");
          }

          if ( css != null ) {
            pageContext.getOut().write(" class=\"" + css + "\"");
          }

          if ( ( regexp != null ) && ( regexp.compareToIgnoreCase("true") == 0 ) ) {
            pageContext.getOut().write(" regexp=\"" + regexp + "\"  ");
          }

          if ( id != null ) {
            pageContext.getOut().write("id=\""+id+"\"");
          }

          pageContext.getOut().write(">");

          if ( options_helper != null ) {

            // The helper must return a non-null list. An empty list yields a select with no
            // options at all, not even the blank one.
            List l = options_helper.getOptions(form_tag.getSession(), form_tag.getObject());
            int count=0;

            Iterator i = l.iterator();
            while (i.hasNext()) {
              Object[] row = (Object[])i.next();
              // The blank option is written once, before the first real option. It is marked
              // selected when that first option's id string is null.
              String blank = " <option value=\"**NULL**\"></option> ";
              String option_oid = HibernateObjectId.toObjectIDString(row[0],form_tag.getSession());

              if ( option_oid == null ) {
                blank = " <option value=\"**NULL**\" selected=\"yes\" ></option> ";
              }

              if ( count == 0 ) {
                pageContext.getOut().write(blank);
              }

              pageContext.getOut().write("<option value=\""+option_oid+"\"");

              // An option is selected when its id equals the current key; with a null key nothing
              // matches here.
              if ( ( option_oid != null ) && ( option_oid.equals(key) ) )
                pageContext.getOut().write(" selected=\"yes\"" );

              // Labels pass through String.valueOf, so a null label shows as the text null, and
              // are then escaped.
              pageContext.getOut().write(">"+escapeHtml(String.valueOf(row[1]))+"</option>");
              count++;
            }

          }

          pageContext.getOut().write("</select>");

          if ( asterisk != null ) {
            if ( asterisk.compareToIgnoreCase("true") == 0 ) {
              pageContext.getOut().write("<sup> *</sup>");
            } else {
              if ( ( asterisk.compareToIgnoreCase("true") != 0 ) &&
                   ( asterisk.compareToIgnoreCase("false") != 0 ) ) {
                pageContext.getOut().write("<sup class=\""+asterisk+"\"> *</sup>");
              }
            }
          }

        } else {
          pageContext.getOut().write("Unable to get dynabean tag");
        }

      } else {
        pageContext.getOut().write("Unable to get parent tag");
      }

    } catch (IOException e) {
      e.printStackTrace();
      throw new JspTagException("An IOException occurred.");
    } catch (Exception oe) {
      oe.printStackTrace();
      throw new JspException("Another exception occured.");
    }

      return SKIP_BODY;
  }

  public int doEndTag()
    throws JspException {
    return EVAL_PAGE;
  }

  /**
   * Same entity replacement as in RecordSet, so a single quote becomes &#39;. s must not be null.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for ( int i=0; i<s.length(); i++ ) {
      char c = s.charAt(i);
      switch ( c ) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


}
