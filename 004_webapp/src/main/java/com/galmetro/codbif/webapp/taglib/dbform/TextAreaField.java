/*
 * A JSP tag that writes a textarea named after property and fills it with that property's value
 * from the enclosing DbForm's dyna bean. The value is HTML-escaped. List values lose their
 * surrounding brackets, so the items show as comma-separated text. If there is no DbForm ancestor
 * or no bean, a plain error message is written in place of the textarea. The body is never
 * evaluated.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;
import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class TextAreaField extends TagSupport {

  private String property = null;
  private String rows = null;
  private String cols = null;
  private String classname=null;
  private String validate=null;
  private String asterisk=null;

  public void setProperty(String s) { this.property=s; }
  public String getProperty() { return this.property; }
  
  public void setRows(String s) { this.rows=s; }
  public String getRows() { return this.rows; }

  public String getCols() { return this.cols; }
  public void setCols(String s) { this.cols=s; }

   public String getClassname() {
    return classname;
  }
   public void setClassname(String s) {
    this.classname = s;
  }

  public String getValidate() {
    return validate;
  }
  public void setValidate(String s) {
    this.validate = s;
  }

  public String getAsterisk() {
    return asterisk;
  }
  public void setAsterisk(String s) {
    this.asterisk = s;
  }

  
  public int doStartTag() throws JspException {
    try {

      // Lookup by name in the dyna bean
      DbForm form_tag = (DbForm) findAncestorWithClass (this, DbForm.class);
      if(form_tag!=null) {
        DynaBean db = form_tag.getDynaBean();
        if(db!=null) {
          // PropertyUtils throws if the bean has no such property; the generic catch below turns
          // that into a JspException.
          Object result = PropertyUtils.getProperty(db,this.property);
          System.out.println("Property "+this.property);
          pageContext.getOut().write("<textarea name=\"");
          pageContext.getOut().write(this.property);
          pageContext.getOut().write("\" ");
          // rows and cols are emitted only when set, and are written exactly as given.
          if(rows != null) 
            pageContext.getOut().write("rows=\""+rows+"\" ");
          if(cols != null)
            pageContext.getOut().write("cols=\""+cols+"\" ");
          pageContext.getOut().write(">");
	  String value = "";
	  // A null property value leaves value empty, giving an empty textarea.
	  if ( result != null ) {
		  value = result.toString();
		  // A List's toString gives something like "[a, b]". Dropping the leading "[" and the last
		  // "]" gives "a, b"; for "[x]" the steps are "x]" and then "x".
		  if (result instanceof java.util.List) {
			if (value.startsWith("[")) {
				value = value.substring(1);
			}
			if (value.endsWith("]")) {
			   value = value.substring(0, value.lastIndexOf("]"));
			}
		  }
	  }
          pageContext.getOut().write(escapeHtml(value));
          pageContext.getOut().write("</textarea>");
        }
        else {
          // These failures are reported as text in the page rather than as exceptions.
          pageContext.getOut().write("Unable to get dynabean tag");
        }
      }
      else {
        pageContext.getOut().write("Unable to get parent tag");
      }
      return SKIP_BODY;
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new JspTagException("An IOException occurred.");
    }
    catch (Exception oe) {
           oe.printStackTrace();
           throw new JspException("Another exception occured.");
        }
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  /**
   * Maps each of &, <, >, " and ' to its entity and copies other characters unchanged; s must be
   * non-null, which holds here because value starts as "".
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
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
