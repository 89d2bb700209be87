/*
 * Stores a new SearchServiceDescriptionDBO built from the PopulateRepositoryFormBean. The service
 * name and short name go into fields, and seven connection settings go into a preferences map
 * keyed by setting name. The record is saved in a Hibernate session from the "INodeSessionFactory"
 * bean, flushed, and committed on its JDBC connection. A failure leaves a "message" request
 * attribute, and that attribute selects the "fail" forward.
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.web_admin.form_beans.PopulateRepositoryFormBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.provider.iface.SearchServiceDescriptionDBO;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class PopulateRepositoryAction extends Action {

  /**
   * Method execute
   * @param ActionMapping mapping
   * @param ActionForm form
   * @param HttpServletRequest request
   * @param HttpServletResponse response
   * @return ActionForward
   */
  public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response) {

    // The cast requires the mapping to bind a PopulateRepositoryFormBean. Any other form type
    // throws ClassCastException before a session is opened.
    PopulateRepositoryFormBean f = (PopulateRepositoryFormBean)form;

    HttpSession session = request.getSession();
    Session sess = null;

    try {
	WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        sess = factory.openSession();

	SearchServiceDescriptionDBO ssd = new SearchServiceDescriptionDBO();
	ssd.setServiceName(f.getServiceName());
	ssd.setServiceShortName(f.getServiceShortName());

	// Each value is stored as its getter returns it. HashMap accepts null values, so a null from a
	// getter is kept under its key.
	Map m = new HashMap();

	m.put("defaultElementSetName", f.getDefaultElementSetName());
	m.put("defaultRecordSyntax", f.getDefaultRecordSyntax());
	m.put("host", f.getHost());
	m.put("charsetEncoding", f.getCharsetEncoding());

	m.put("smallSetElementSetName", f.getSmallSetElementSetName());
	m.put("port", f.getPort());
	m.put("useReferenceId", f.getUseReferenceId());

	ssd.setPreferences(m);

	sess.save(ssd);

	// Flushing before the commit puts the insert into the committed work.
	sess.flush();
	sess.connection().commit();
    }
    catch(SQLException sqle) {
	// SQL and Hibernate errors are printed, and the form is shown again with the message.
	sqle.printStackTrace();
	request.setAttribute("message", "The repository was not stored: "+sqle.getMessage());
    }
    catch(HibernateException he) {
	he.printStackTrace();
	request.setAttribute("message", "The repository was not stored: "+he.getMessage());
    }
    finally {
	try {
	    if(sess != null)
	    sess.close();
	}
	catch(Exception err) {
	}
    }

    // In this method "message" is set only by the two catch blocks, so its presence marks a failed
    // save.
    return mapping.findForward(request.getAttribute("message") == null ? "success" : "fail");
  }
}
