/*
 * Resolves a child object reached through a named property of the enclosing DbForm's object, and
 * evaluates the body only when that child exists or has just been created. When the property is
 * null and exactly one class name is configured, it instantiates that class and links it to the
 * parent, optionally linking back as well. It then persists the parent through the form's session
 * and commits. With several class names it writes a select listing them instead and skips the
 * body. getObject then exposes the resolved child through ObjectContext.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

import net.sf.hibernate.HibernateException;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * The ChildContext tag will check for the presence of the named attribute
 * and if present, evaluate it's body. If not present AND class_options is
 * specified, create a new object (or provide a selector) to create the
 * attribute and set any reciprical attributes.
 */
public class ChildContext extends BodyTagSupport implements ObjectContext {
  private static String NULL_VALUE_POLICY_CREATE_DEFAULT = "DEFAULT";
  private static String NULL_VALUE_POLICY_ALLOW_CREATE   = "ALLOW_CREATE";

  private String context_label=null;
  private String context_attribute=null;
  private String class_options=null;
  private String reciprical_property=null;
  private String null_value_policy = NULL_VALUE_POLICY_CREATE_DEFAULT;

  /**
   * Child found or created by doStartTag; it stays null when the property was null and nothing was
   * created, or when no DbForm or DynaBean was found.
   */
  private Object context_object = null;

  public String getContextAttribute() { return context_attribute; }
  public void setContextAttribute(String v) { context_attribute = v; }
  public String getContextLabel() { return context_label; }
  public void setContextLabel(String v) { context_label = v; }

  public String getNullValuePolicy() { return null_value_policy; }
  public void setNullValuePolicy(String v) { null_value_policy = v; }

  public String getClassOptions() { return class_options;}
  public void setClassOptions(String v) { class_options = v; }

  public String getRecipricalProperty() { return reciprical_property;}
  public void setRecipricalProperty(String v) { reciprical_property = v; }


  public int doStartTag() throws JspException {
    boolean context_present = false;
    // Overwritten at the end from context_present, so only a present or newly created child lets
    // the body run.
    int result = TagSupport.EVAL_BODY_INCLUDE;


    try {
      // Get the parent tag
      DbForm form_tag = (DbForm)findAncestorWithClass(this, DbForm.class);

      if ( form_tag != null ) {
        DynaBean db = form_tag.getDynaBean();
  
        // The DynaBean only gates the lookup; the child itself is read from the form's object, not
        // from the bean.
        if ( db != null ) {
          context_object = PropertyUtils.getProperty(form_tag.getObject(),context_attribute);

          if ( context_object != null ) {
            // Attribute is present
            context_present = true;
          }
          else {
            // Attribute is null
            if ( class_options != null ) {
              // Check to see if there is only one class
              String[] valid_classes = class_options.split(",");
                // Names are split on commas without trimming, so "A,B" gives two options while "A,
                // B" yields a second name with a leading space.
                if ( valid_classes.length == 1 ) {
                  // The parent must already belong to the form's session; otherwise a message is
                  // written, nothing is created and the body is skipped.
                  if (form_tag.getSession().contains(form_tag.getObject())) {
                    // Class.forName needs a fully qualified name and newInstance a public
                    // no-argument constructor; failures surface as ClassNotFoundException or
                    // InstantiationException and are wrapped below.
                    Class new_object_class = Class.forName(valid_classes[0]);
                    context_object = new_object_class.newInstance();
                    BeanUtils.setProperty(form_tag.getObject(),context_attribute,context_object);

                    if ( reciprical_property != null ) {
                        System.err.println("trying to set "+reciprical_property+" to db");
                      BeanUtils.setProperty(context_object,reciprical_property,form_tag.getObject());
                    }

                      // The parent is saved only after both links are set, then flushed and the
                      // JDBC connection committed, so the changed parent is persisted before the
                      // body runs.
                      form_tag.getSession().saveOrUpdate(form_tag.getObject());
                    form_tag.getSession().flush();
                      form_tag.getSession().connection().commit();

                    context_present = true;
                  }
                  else {
                    pageContext.getOut().write("You need to save your record before editing this data");
                  }
                }
                else {
                  // Output a selector to allow the user to select the class to create
                  pageContext.getOut().write("<select>");

                  for ( int c = 0; c < valid_classes.length; c++ ) {
                    pageContext.getOut().write("<option value=\""+valid_classes[c]+"\">"+valid_classes[c]+"</option>");
                  }
                  pageContext.getOut().write("</select>\n");
                }
            }
          }
        }
      }
    }
    catch ( IllegalArgumentException iae ) {
      // Every checked reflection, output and persistence failure is rethrown as a JspTagException
      // carrying the original cause.
      throw new JspTagException("A tag exception occurred.",iae);
    }
    catch ( IllegalAccessException iae ) {
      throw new JspTagException("A tag exception occurred.",iae);
    }
    catch ( InvocationTargetException ite ) {
      throw new JspTagException("A tag exception occurred.",ite);
    }
    catch ( NoSuchMethodException nsme) {
      throw new JspTagException("A tag exception occurred.",nsme);
    }
    catch ( IOException ioe ) {
      throw new JspTagException("A tag exception occurred.",ioe);
    }
    catch ( ClassNotFoundException cnfe ) {
      throw new JspTagException("A tag exception occurred.",cnfe);
    }
    catch ( InstantiationException ie ) {
      throw new JspTagException("A tag exception occurred.",ie);
    }
    catch ( HibernateException he ) {
      throw new JspTagException("A tag exception occurred.",he);
    }
    catch ( SQLException sqle ) {
      throw new JspTagException("A tag exception occurred.",sqle);
    }
    if ( context_present ) {
      result = TagSupport.EVAL_BODY_INCLUDE;
    }
    else {
      result = TagSupport.SKIP_BODY;
    }
    return result;
  }

  public int doEndTag() throws JspException {
    return TagSupport.EVAL_PAGE;
  }

  /**
   * Returns the child resolved by the most recent doStartTag, so it reflects the state set up for
   * the current body.
   */
  public Object getObject() {
    return context_object;
  }

}
