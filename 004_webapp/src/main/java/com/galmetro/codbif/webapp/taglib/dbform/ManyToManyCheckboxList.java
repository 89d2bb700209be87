/*
 * Renders a table of checkboxes for a Set-valued property of the bean held by the enclosing
 * DbForm. The options come from an OptionsListHelper, which is given the form's session and
 * object; each row pairs an option object with its label. An option is checked when the property's
 * set contains it. Its checkbox posts the option's object-ID string under the name property_mms,
 * so the submitted values identify the chosen objects.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import com.galmetro.codbif.webapp.action.dbform.HibernateObjectId;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.util.ResponseUtils;

public class ManyToManyCheckboxList extends TagSupport {

  private String property = null;
  private String id = null;
  private boolean editable = false;
  private OptionsListHelper options_helper = null;
  private String display_attrs = null;

  public ManyToManyCheckboxList() {
    super();
  }

  public void setProperty(String s) {
    property = s;
  }

  public String getProperty() {
    return property;
  }

  public OptionsListHelper getHelper() {
    return options_helper;
  }

  public void setHelper(OptionsListHelper options_helper) {
    this.options_helper = options_helper;
  }

  public void setDisplayAttrs(String display_attrs) {
    this.display_attrs=display_attrs;
  }

  public String getDisplayAttrs() {
    return display_attrs;
  }

  public String getId() {
      return id;
  }

  public void setId(String id) {
      this.id=id;
  }

  public boolean getEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public int doStartTag() throws JspException {
    try {

      DbForm form_tag = (DbForm)findAncestorWithClass(this, DbForm.class);
      System.err.println("Result of findAncestorWithClass=\""+form_tag+"\"");
      if(form_tag!=null) {
        DynaBean db = form_tag.getDynaBean();
        if(db!=null) {
          Object result = null;
          try{
            result = PropertyUtils.getProperty(db, property);
            // A null or non-Set value, or a missing helper, renders nothing and writes no message.
            if((result != null) && (result instanceof java.util.Set) && (options_helper != null)) {

              Set s = (Set) result;

//              Get the full list from the helper
              List l = options_helper.getOptions(form_tag.getSession(), form_tag.getObject());
              pageContext.getOut().write("<table>");
              boolean checked = false;
              for(Iterator i=l.iterator();i.hasNext();) {
                // Each row is an Object array: element 0 is the object compared with the set, and
                // element 1 is the label, HTML-filtered by ResponseUtils before output.
                Object[] row = (Object[]) i.next();
                Object current_option = row[0];

                // Set.contains matches by equals and hashCode, so an option must compare equal to
                // a set member to be checked.
                if(s.contains(current_option)) {
                  checked = true;
                }
                else {
                  checked = false;
                }

                // The ID string is built with the form's open session, so this tag must render
                // inside DbForm's body.
                String option_oid = HibernateObjectId.toObjectIDString(current_option, form_tag.getSession());

                pageContext.getOut().write("<tr><td>"+ResponseUtils.filter(String.valueOf(row[1]))+"</td><td><input name=\""+property+"_mms\" style=\"width: 13px;\" type=\"checkbox\" value=\""+option_oid+"\" ");
                if(checked) {
                  pageContext.getOut().write("checked=\"checked\"");
                }
                pageContext.getOut().write("/></td></tr>");
              }
              pageContext.getOut().write("</table>");
            }

          }catch(IllegalArgumentException iae) {
            // An IllegalArgumentException from the lookup or the rendering ends the list quietly;
            // other failures reach the outer catch.
            result = null;
          }
        }else{
          pageContext.getOut().write("Unable to get dynabean tag");
        }
      } else {
        pageContext.getOut().write("Unable to get parent tag");
      }

      return SKIP_BODY;
    } catch (IOException e) {
      e.printStackTrace();
      throw new JspTagException("An IOException occurred.");
    } catch (Exception oe) {
      oe.printStackTrace();
      throw new JspException("Another exception occured.");
    }
  }


  public int doEndTag() throws JspException {
    return EVAL_PAGE;
  }

}
