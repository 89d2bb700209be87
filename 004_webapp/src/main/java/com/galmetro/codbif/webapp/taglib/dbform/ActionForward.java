/*
 * Renders a single submit button showing the tag's label that, on click, sets the enclosing form's
 * dbform_action field to ForwardAction and copies this tag's action string into the form's
 * action_params field.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class ActionForward extends TagSupport {
    private String action_params=null;
    private String label=null;

    public void setAction(String v) { action_params = v; }
    public String getAction() { return action_params ; }
    public void setLabel(String v) { label = v; }
    public String getLabel() { return label ; }

    public int doStartTag() throws JspException {
        try {
          // The script expects the form to hold fields named dbform_action and action_params; a
          // null label or action is written as the text null.
          pageContext.getOut().write("<input type=\"submit\" name=\"Submit\" value=\""+label+"\" onClick=\"this.form.dbform_action.value='ForwardAction';this.form.action_params.value='"+action_params+"'\">");
        }
        catch (IOException e) {
          throw new JspTagException("An IOException occurred.");
        }
        return TagSupport.SKIP_BODY;
    }

    public int doEndTag() throws JspException {
        return TagSupport.EVAL_PAGE;
    }
}
