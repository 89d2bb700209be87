/*
 * Renders, inside a div, a text input plus an Add submit button. The button's onClick fills the
 * enclosing HTML form's dbform_action, action_control and action_params inputs so that the server
 * receives a LookupRecord action with colon-separated parameters. Two hidden inputs follow,
 * carrying the found and not-found action settings. All output values come from the tag attributes
 * held in the fields. The enclosing DbForm's DynaBean is only checked for presence and is never
 * read. Output errors are written into the page, and the body is skipped.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;

/**
 * Renders a lookup text field with an Add button, plus hidden fields holding the
 * found and not-found actions.
 */
public class QBELookupComponent extends TagSupport {

  /**
   * Used as the div id, the text input's name, the action_control value and the prefix of both
   * hidden field names. A null id is written as the text null everywhere except the div.
   */
  private String id = null;   // The HTML id of the Input Component.
  /**
   * The lookup helper and the three params below are joined into action_params after a C1 prefix.
   */
  private String lookup_helper = null; 
  private String param_1 = null;
  private String param_2 = null;
  private String param_3 = null;
  private String found_action = null;
  private String not_found_action = null;
  /**
   * The not-found action and its three params are packed, colon-separated, into one hidden value.
   */
  private String not_found_action_param_1 = null;
  private String not_found_action_param_2 = null;
  private String not_found_action_param_3 = null;

  public void setId(String id) {
    this.id = id;
  }

  public void setLookupHelper(String lookup_helper) {
    this.lookup_helper = lookup_helper;
  }
  public void setLookupHelperParam1(String param_1) {
    this.param_1 = param_1;
  }
  public void setLookupHelperParam2(String param_2) {
    this.param_2 = param_2;
  }
  public void setLookupHelperParam3(String param_3) {
    this.param_3 = param_3;
  }
  public void setFoundAction(String found_action) {
    this.found_action = found_action;
  }
  public void setNotFoundAction(String not_found_action) {
    this.not_found_action = not_found_action;
  }
  public void setNotFoundActionParam1(String not_found_action_param_1) {
    this.not_found_action_param_1 = not_found_action_param_1;
  }
  public void setNotFoundActionParam2(String not_found_action_param_2) {
    this.not_found_action_param_2 = not_found_action_param_2;
  }
  public void setNotFoundActionParam3(String not_found_action_param_3) {
    this.not_found_action_param_3 = not_found_action_param_3;
  }


  public String getId() {
    return id;
  }

  public String getLookupHelper() {
    return lookup_helper;
  }

  public String getLookupHelperParam1() {
    return param_1;
  }

  public String getLookupHelperParam2() {
    return param_2;
  }

  public String getLookupHelperParam3() {
    return param_3;
  }

  public String getFoundAction() {
    return found_action;
  }

  public String getNotFoundAction() {
    return not_found_action;
  }

  public String getNotFoundActionParam1() {
    return not_found_action_param_1;
  }

  public String getNotFoundActionParam2() {
    return not_found_action_param_2;
  }

  public String getNotFoundActionParam3() {
    return not_found_action_param_3;
  }


  public int doStartTag()
    throws JspException {

    try {

      // Find the dbform parent so we can get the dynabean object to work with
      DbForm form_tag = (DbForm) findAncestorWithClass(this, DbForm.class);

      // Start displaying a div container.
      pageContext.getOut().write("<div");
      if (id != null) {
        pageContext.getOut().write(" id=\"" + id + "\"");
      }
      pageContext.getOut().write(">\n");

      // Without an enclosing DbForm, or when it has no DynaBean, only the empty div is written.
      if (form_tag != null) {

        DynaBean db = form_tag.getDynaBean();

        if (db != null) {

          // The onClick expects the page's form to have dbform_action, action_control and
          // action_params inputs. With lookup_helper "H", param_1 "a" and the others unset,
          // action_params becomes C1:H:a:null:null, because string concatenation writes null as
          // "null".
          pageContext.getOut().write("<input name=\""+id+"\" type=\"text\"/>" +
            "<input value=\"Add\" type=\"submit\" onClick=\"this.form.dbform_action.value='LookupRecord';this.form.action_control.value='" + id + "';this.form.action_params.value='C1:" + lookup_helper + ":" + param_1 + ":" + param_2 + ":" + param_3 + "'\" class=\"codbif_form_action_button\"/>"); 

          // Hidden field names derive from id: an id of "person" gives person_found_action and
          // person_not_found_action.
          pageContext.getOut().write("<input type=\"hidden\" name=\""+id+"_found_action\" value=\""+found_action+"\">"); 

          // Packed as action:p1:p2:p3, with the same null-to-"null" rule as action_params.
          pageContext.getOut().write("<input type=\"hidden\" name=\""+id+"_not_found_action\" value=\""+not_found_action+":"+
                                     not_found_action_param_1+":"+
                                     not_found_action_param_2+":"+
                                     not_found_action_param_3+"\">"); 
        }
      }


      // Finally end our div container
      pageContext.getOut().write("</div>");

    } catch (IOException e) {
      // As in the other dbform tags here, failures are printed and written into the page instead
      // of being thrown.
      e.printStackTrace();
      ErrorOutputHelper.displayError(pageContext.getOut(), e.toString());
    } catch (Exception oe) {
      oe.printStackTrace();
      ErrorOutputHelper.displayError(pageContext.getOut(), oe.toString());
    }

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
