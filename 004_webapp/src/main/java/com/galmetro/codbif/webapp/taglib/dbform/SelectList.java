/*
 * A JSP tag that renders a List property of the enclosing DbForm's dyna bean as an HTML table. It
 * finds the DbForm ancestor and reads the property named by name. Each element becomes one row:
 * the element's textAttr property, HTML-escaped, next to a remove link that calls removeListItem
 * with the form id, the list name and the element's index. A final row holds a submit button that
 * fills the dbform_action and action_params form fields before submitting. The tag body is never
 * evaluated.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.util.List;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

public class SelectList extends TagSupport {

  private String name = null;
  private String idAttr = null;
  private String textAttr = null;
  private String id = null;

  /**
   * First of the colon-separated fields that the submit button writes into action_params.
   */
  private String class_names = null;
  /**
   * Last field of action_params, after the empty reciprocal-object slot.
   */
  private String addition_page = null;
  private String recip = null;
  /**
   * Written unescaped as the submit button's label.
   */
  private String display = null;
  
  public void setId(String s) { this.id=s; }
  public String getId() { return this.id; }

  public void setName(String s) { this.name=s; }
  public String getName() { return this.name; }

  public void setClassNames(String s) { this.class_names=s; }
  public String getClassNames() { return this.class_names; }

  public void setIdAttr(String s) { this.idAttr=s; }
  public String getIdAttr() { return this.idAttr; }

  public void setTextAttr(String s) { this.textAttr=s; }
  public String getAdditionPage() { return this.addition_page; }
  public void setAdditionPage(String s) { this.addition_page=s; }

  public String getTextAttr() { return this.textAttr; }
  public void setRecip(String s) {this.recip=s;}
  public String getRecip() { return this.recip; }
  public void setDisplay(String s) { this.display=s; }
  public String getDisplay() { return this.display; }
  
  /**
   * Writes the whole table in one pass, so nothing the body or later tags produce can appear
   * inside it.
   */
  public int doStartTag() throws JspException {
    try {

      // Lookup by name in the dyna bean
      DbForm form_tag = (DbForm) findAncestorWithClass (this, DbForm.class);
      List result = null;
      DynaBean db = null;
      System.out.println("Looking for "+name+" - "+id);


      // With no DbForm ancestor or no dyna bean, result stays null, and only the table frame and
      // the submit row are written.
      if(form_tag!=null) {
        db=form_tag.getDynaBean();
        if(db!=null) {
          // A property that is not a List throws ClassCastException here, which the catch below
          // turns into a JspTagException.
          result = (List)db.get(name);
        }
        if(result!=null) {
          System.out.println("Found result for "+name+" - "+id);
        }
      }

      pageContext.getOut().write("<table border=\"1\">");

      // A missing list writes no rows; an empty list writes a single "No records" row.
      if(result==null) {
      }
      else if(result.size()==0) {
        pageContext.getOut().write("<tr><td colspan=\"2\">No records</td></tr>");
      }
      else {
        int ctr=0;
        for(ctr=0;ctr<result.size();ctr++) {
          Object o = result.get(ctr);
          // Every element needs a non-null textAttr property, or this throws NullPointerException.
          String option = PropertyUtils.getProperty(o,textAttr).toString();
          pageContext.getOut().write("<tr><td>");
          pageContext.getOut().write(escapeHtml(option));
          // form_tag cannot be null here, because result is only set once the ancestor is found.
          // ctr is the zero-based index, so the third element's link passes '2'.
          pageContext.getOut().write("</td><td><a href=\"javascript:removeListItem(document.getElementById('"+form_tag.getId()+"'),'"+name+"','"+ctr+"')\">remove</a></td></tr>");
        }
      }

      // action_params holds the five fields of CreateDetailObject, the reciprocal object left
      // empty: classes "A", name "items", recip "r", page "p" give "A:items:r::p"; a null field
      // appears as "null".
      pageContext.getOut().write("<tr><td colspan=\"2\"><input type=\"submit\" value=\""+display+"\" "+
                                 "onClick=\"this.form.dbform_action.value='CreateDetailObject'; " +
                                 "this.form.action_params.value='"+
                                 class_names+":"+name+":"+recip+"::"+addition_page+"'\"/></td></tr></table>");

      return SKIP_BODY;
    }
    catch (Exception e) {
      // Every failure, including writes, property lookup and the cast, surfaces as one generic
      // JspTagException after the stack trace is printed.
      e.printStackTrace();
      throw new JspTagException("An Exception occurred.");
    }
  }

  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

  /**
   * Replaces the five HTML-special characters, e.g. a<b&'c' becomes a&lt;b&amp;&#39;c&#39;. s must
   * be non-null.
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
