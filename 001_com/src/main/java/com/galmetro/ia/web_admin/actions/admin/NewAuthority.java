/*
 * Inserts one AuthorityHDO built from the "AuthId" and "Desc" request parameters. It uses a
 * Hibernate session opened from the "INodeSessionFactory" bean and commits on that session's JDBC
 * connection. A SQL or Hibernate failure puts a "message" attribute in the request, and that
 * attribute chooses the "fail" forward instead of "success".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.semantics.AuthorityHDO;

import java.sql.SQLException;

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
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class NewAuthority extends Action {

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
    HttpSession session = request.getSession();

    Session sess = null;

    try {
	WebApplicationContext ctx =
	    WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

	SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
	sess = factory.openSession();

	// The parameters are passed as read, so an absent parameter reaches the constructor as null.
	AuthorityHDO auth = new AuthorityHDO(request.getParameter("AuthId"), request.getParameter("Desc"));

	sess.save(auth);

	// The flush must come before the commit so that the pending insert is part of the committed
	// work.
	sess.flush();
	sess.connection().commit();

    } catch(SQLException sqle) {
	sqle.printStackTrace();
	request.setAttribute("message", "The scheme was not added: "+sqle.getMessage());
    } catch(HibernateException he) {
	he.printStackTrace();
	request.setAttribute("message", "The scheme was not added: "+he.getMessage());
    } finally {
	// A failing close is ignored, so it cannot change the forward chosen below.
	try {
	    if(sess != null)
		sess.close();
	}
	catch(Exception err) {
	}
    }

    // A failure shows the schemes again with the message
    return mapping.findForward(request.getAttribute("message") == null ? "success" : "fail");
  }
}
