/*
 * Inserts one AuthorityHDO built from the "AuthId" and "Desc" request parameters. It uses a
 * Hibernate session from the "INodeSessionFactory" bean, flushing and then committing on the
 * session's JDBC connection. The request always forwards to "success".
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

public final class RemoveCollectionInstance extends Action {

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

	// Absent parameters reach the constructor as null.
	AuthorityHDO auth = new AuthorityHDO(request.getParameter("AuthId"), request.getParameter("Desc"));

	sess.save(auth);

	// The flush issues the insert on the connection, so the commit that follows includes it.
	sess.flush();
	sess.connection().commit();

    } catch(SQLException sqle) {
	// SQL and Hibernate errors are only printed. The forward is the same whether or not the insert
	// succeeded.
	sqle.printStackTrace();
    } catch(HibernateException he) {
	he.printStackTrace();
    } finally {
	// Errors from close are ignored.
	try {
	    if(sess != null)
		sess.close();
	}
	catch(Exception err) {
	}
    }

    return mapping.findForward("success");
  }
}
