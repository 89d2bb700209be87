/*
 * Sets up the context that the field tags nested inside it render against. doStartTag gets a
 * Hibernate SessionFactory bean from Spring, named by the request parameter sf. It loads the
 * object named by oid, can step into one element of that object's collection, and wraps the result
 * in a ConvertingWrapDynaBean. Nested tags such as DateTimeSelector and ManyToManyCheckboxList
 * reach that bean, the object and the open session through the getters. It then writes the opening
 * form markup, hidden fields that carry the request state back on submit, and an optional tab
 * strip. The session stays open for the whole body and is closed in doEndTag, or in doFinally
 * after a failure.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import com.galmetro.codbif.core.ui.forms.config.LayoutHDO;
import com.galmetro.codbif.core.ui.forms.config.WebLayoutHDO;
import com.galmetro.codbif.core.ui.forms.config.WebLayoutTabDTO;
import com.galmetro.codbif.webapp.action.dbform.HibernateObjectId;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.beanutils.ConvertingWrapDynaBean;
import org.apache.commons.beanutils.DynaBean;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Per-render state lives in fields that doStartTag sets and that nested tags read until doEndTag.
 */
public class DbForm extends BodyTagSupport implements ObjectContext, TryCatchFinally {

  private String dynabean_name = null;
  private String action = null;

  /**
   * the_dynabean and the_object are set together in doStartTag and stay null until it has run.
   */
  private DynaBean the_dynabean = null;

  private Object  the_object = null;

  private String dbform_action = null;
  private String id = null;
  private String onSubmit = null;

  /**
   * Owned by this tag: opened in doStartTag and closed in doEndTag or doFinally.
   */
  private Session session = null;

  /**
   * validation set to "true" (any case) makes doStartTag build an onsubmit handler; error_class,
   * when set, is passed into that handler.
   */
  private String validation = null;

  private String error_class = null;

  private String event_handler = null;
  
  private String base_dir;
  
  /**
   * secure is the tag attribute. show_edit_perms is recomputed at every doStartTag from secure and
   * the sysadmin role.
   */
  private boolean secure = false;
  private boolean show_edit_perms = false;

  public String getError_class() {
  	return(error_class);
  } 
  public void setError_class(String error_class) {
  	this.error_class=error_class;
  } 

  public String getValidation() {
    return validation;
  }

  public void setValidation(String validation){
    this.validation=validation;
  }

  public String getAction() {
      return action;
    }

  public void setAction(String action) {
      this.action=action;
    }
  public String getId() {
          return id;
        }

      public void setId(String id) {
          this.id=id;
        }

      public boolean getSecure() {
          return secure;
      }

      public void setSecure(boolean secure) {
          this.secure=secure;
      }
      
      public boolean showEditPerms(){
    	  return show_edit_perms;
      }

    public String getEventHandler() {
         return event_handler;
    }

    public void setEventHandler(String event_handler) {
         this.event_handler=event_handler;
    }



  public String getDbformAction() {
      return dbform_action;
    }

  public void setDbformAction(String dbform_action) {
    this.dbform_action = dbform_action;
  }

  public String getOnSubmit() {
        return onSubmit;
  }

  public void setOnSubmit(String s) {
    onSubmit=s;
  }

  public DynaBean getDynaBean() {
    return the_dynabean;
  }

  public Object getObject() {
    return the_object;
  }

  public Session getSession(){
    return session;
  }

/**
 * Opens a hibernate session, loads the object being edited and writes the opening form markup.
 * @throws JspTagException
 */
  public int doStartTag() throws JspException {
    // Create a ConvertingWrapDynaBean instance for the specified bean
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
    // Request parameters name the object to edit: sf names the SessionFactory bean, oid the object
    // key, and the collection and reciprocal values point into one of its collections.
    String sf = pageContext.getRequest().getParameter("sf");
    String oid = pageContext.getRequest().getParameter("oid");
    pageContext.getRequest().getParameter("use_case_context");
    String tab_str = pageContext.getRequest().getParameter("tab");
    String collection_attr = pageContext.getRequest().getParameter("collection_attr");
    String collection_index = pageContext.getRequest().getParameter("collection_index");
    String new_instance_class = pageContext.getRequest().getParameter("new_instance_class");
    String reciprocal_property_name = pageContext.getRequest().getParameter("reciprocal_property_name");
    String reciprocal_object_name = pageContext.getRequest().getParameter("reciprocal_object_name");
    int tab_id = 0;

    // tab selects the highlighted tab position and defaults to 0. A non-numeric value throws
    // NumberFormatException before any session is opened.
    if(tab_str != null)
      tab_id = Integer.parseInt(tab_str);

    // The layout comes from a request attribute; without one, no tabs are written.
    LayoutHDO layout = (LayoutHDO) pageContext.getRequest().getAttribute("layout");
    
    show_edit_perms = false;
    // The role check needs an HTTP request; for any other request type, the permissions links stay
    // hidden.
    if (secure && ((pageContext.getRequest() instanceof HttpServletRequest) &&
    		(((HttpServletRequest)pageContext.getRequest()).isUserInRole("codbif.sysadmin")))){
    	// check whether the current user has the sysadmin role
    	show_edit_perms = true;
    }

    try {
      SessionFactory factory = (SessionFactory)ctx.getBean(sf);
      session = factory.openSession();

      // Create the object we're currently editing reference.
      Object parent_object = HibernateObjectId.objectFromKey(oid, session);

      // Possibly resolve collection parent - if collection_attr is non-null, then use it to
      // resolve a collection object on parent_object, setting the_object to be the Nth instance of
      // that collection.
      the_object = HibernateObjectId.resolveCollectionObject(parent_object,
                                                             collection_attr,
                                                             collection_index,
                                                             reciprocal_property_name,
                                                             reciprocal_object_name,
                                                             new_instance_class,
                                                             false);

      // Both objects are also placed on the request as codbif_parent and codbif_object for other
      // code rendering the page.
      pageContext.getRequest().setAttribute("codbif_parent", parent_object);
      pageContext.getRequest().setAttribute("codbif_object", the_object);

      // Nested tags read properties through this wrapper, which converts value types when
      // properties are set.
      the_dynabean = new ConvertingWrapDynaBean(the_object);

      // Build onSubmit for the form
      if(validation != null && validation.compareToIgnoreCase("true")==0){
    	// An explicit onSubmit always takes precedence. Otherwise error_class selects the
    	// two-argument call; for example, error_class err gives return validateStandard(this,
    	// 'err');
    	String temp1 = " return validateStandard(this); ";
    	String temp2 = " return validateStandard(this, '"+error_class+"'); ";
    	
		if(onSubmit==null){
			onSubmit = temp1;
			if(error_class!= null){
				onSubmit = temp2;
			}
		}
	  }

	  // write the opening form tag.
	  pageContext.getOut().write("<form name=\"dbform\" action=\""+action);
	  pageContext.getOut().write("\" method=\"POST\" ");
	  if (onSubmit != null){
	    pageContext.getOut().write("onsubmit=\""+onSubmit+"\" ");
	  }
	  pageContext.getOut().write("id=\""+id+"\">");
	  pageContext.getOut().write("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\"><tr><td>");
	  // dbform_action posts save by default. The tab links overwrite it with ChangeView and put
	  // the tab position in action_params before submitting.
	  pageContext.getOut().write("<input type=\"hidden\" name=\"dbform_action\" value=\"save\">");
	  pageContext.getOut().write("<input type=\"hidden\" name=\"action_control\" value=\"\">");
	  pageContext.getOut().write("<input type=\"hidden\" name=\"action_params\" value=\"\">");

      if(event_handler != null)
        pageContext.getOut().write("<input type=\"hidden\" name=\"event_handler\" value=\""+event_handler+"\">");

      // Write out hidden fields containing use case information (if present) and tab info.
      writeHiddenIfPresent("oid", oid);
      writeHiddenIfPresent("sf", sf);
      writeHiddenIfPresent("tab_id", tab_str);
      writeHiddenIfPresent("layout_code", pageContext.getRequest().getParameter("layout_code"));

      // Collection fields are echoed only when a collection element is being edited, so the submit
      // can locate the same element again.
      if((collection_attr != null) && (collection_attr.length() > 0)) {
        writeHiddenIfPresent("collection_attr", collection_attr);
        writeHiddenIfPresent("collection_index", collection_index);
        writeHiddenIfPresent("reciprocal_property_name", reciprocal_property_name);
        writeHiddenIfPresent("reciprocal_object_name", reciprocal_object_name);
        writeHiddenIfPresent("new_instance_class", new_instance_class);
      }

      // Now - if there is a layout object, use it to produce a set of tabs.
      if(layout != null) {
        if(layout instanceof WebLayoutHDO) {
          WebLayoutHDO web_layout = (WebLayoutHDO) layout;

          pageContext.getOut().write("\n<div id=\"tabs\"><ul>");
          int ctr = 0;
          // ctr counts tabs in list order and is compared with tab_id, so tab_id is a position in
          // getTabs(), not a tab identifier.
          for(Iterator i = web_layout.getTabs().iterator(); i.hasNext(); ctr++) {
            WebLayoutTabDTO tab = (WebLayoutTabDTO) i.next();
            if(ctr == tab_id) {
              // This is the current tab, don't display a link
              pageContext.getOut().write("\n<li id=\"current\"><b>"+tab.getTabLabel()+"</b></li>");
            }
            else {
              // Only display the tabs if its not a new collection instance
              if(!oid.contains("*NEW*")) {
				// The link submits the form with its current values and sends the target tab's
				// position as action_params.
				pageContext.getOut().write("\n<li><a " +
											"href=\"javascript:document.dbform.dbform_action.value='ChangeView'; document.dbform.action_params.value='" + ctr + "'; document.dbform.submit(); \">"
											+tab.getTabLabel()+"</a></li>");
              }
            }
          }

          // Closes the tab strip and opens the table cell that holds the tag body.
          pageContext.getOut().write("\n</ul></div></td></tr><tr><td>");
        }
      }
      
      // EVAL_BODY_INCLUDE writes the body straight into the form, where nested tags find this tag
      // as their ancestor.
      return EVAL_BODY_INCLUDE;
    } catch (IOException e) {
      // Each checked failure is wrapped with its cause kept. The session may already be open here;
      // doFinally closes it.
      throw new JspTagException("An IOException occurred.",e);
    }
    catch(HibernateException he) {
      throw new JspTagException("An Exception occurred.",he);
    }catch(ClassNotFoundException cnfe) {
      throw new JspTagException("An Exception occurred.",cnfe);
    }catch(InstantiationException ie) {
      throw new JspTagException("An Exception occurred.",ie);
    }catch(IllegalAccessException iae) {
      throw new JspTagException("An Exception occurred.",iae);
    }
  }

  public int doEndTag() throws JspException {
    try {
      // Closes the table and form opened in doStartTag, then the session. Any failure becomes a
      // JspTagException without the original cause.
      pageContext.getOut().write("</td></tr></table></form>");
      session.close();
      return(EVAL_PAGE);
    } catch (Exception e) {
      throw new JspTagException("An IOException occurred.");
    }
  }

  public void doCatch(Throwable t) throws Throwable {
    // Rethrowing lets the container report the failure; doFinally still runs afterwards.
    throw t;
  }

  // The session is closed here when a failure kept doEndTag from closing it
  public void doFinally() {
    // Errors while closing are swallowed, so doFinally itself does not throw.
    try {
      if ( ( session != null ) && session.isOpen() )
        session.close();
    } catch (Exception e) {
    }
  }

  private void writeHiddenIfPresent(String hidden_field_name, Object value) throws IOException {
    // Null or empty values write nothing, so absent request parameters leave no empty hidden
    // fields.
    if((value != null) && (value.toString().length() > 0)) {
      pageContext.getOut().write("<input type=\"hidden\" name=\""+hidden_field_name+"\" value=\""+escapeAttribute(value.toString())+"\">");
    }
  }

  // Escape characters that would otherwise break out of an HTML attribute value
  private static String escapeAttribute(String s) {
    // Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;; all other characters are copied
    // unchanged.
    StringBuffer sb = new StringBuffer();
    for(int n=0; n<s.length(); n++) {
      char c = s.charAt(n);
      switch(c) {
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
  
  protected String getBaseDir(){
	  // Read by DateTimeSelector as the path prefix for the permissions link and its image.
	  return base_dir;
  }
}
