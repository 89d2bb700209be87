/*
 * A body tag that wraps its body in HTML start and end comments. The body is written straight to
 * the output, and the page continues after the closing marker. id is stored, but neither method
 * reads it.
 */
package com.galmetro.codbif.webapp.taglib.dbsearch;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class DBSearch extends BodyTagSupport {

  private String id = null;

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }

  public int doStartTag() throws JspException {
    try {
      pageContext.getOut().write("<!-- Start of DBSearch -->");
      return EVAL_BODY_INCLUDE;
    }
    catch (IOException e) {
      // A failed write becomes a JspTagException with a generic message.
      throw new JspTagException("An IOException occurred.");
    }
  }

  public int doEndTag() throws JspException {
    try {
      pageContext.getOut().write("<!-- End of DBSearch -->");
      return EVAL_PAGE;
    }
    catch (IOException e) {
      throw new JspTagException("An IOException occurred.");
    }
  }
}
