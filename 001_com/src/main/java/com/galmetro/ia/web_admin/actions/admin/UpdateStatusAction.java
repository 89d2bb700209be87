/*
 * Sets a registered user's active flag from the "status" and "username" request parameters. The
 * user is looked up by name in a Hibernate session from the "INodeSessionFactory" bean. "active"
 * stores 1 and "inactive" stores 0, then the record is saved, flushed and committed on the JDBC
 * connection. Errors are printed, and the request always forwards to "success".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.identity.RegisteredUserHDO;

import java.sql.SQLException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class UpdateStatusAction extends Action {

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

    String status = request.getParameter("status");
    String username = request.getParameter("username");

    System.out.println("PARAMS " + status + " " + username);

    HttpSession session = request.getSession();
    Session sess = null;

    try {
	WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");

        sess = factory.openSession();

	// The name is bound as a positional string parameter rather than joined into the query text.
	List users = sess.find("from com.galmetro.ia.identity.RegisteredUserHDO u where u.name = ?", new Object[] { username }, new Type[] { Hibernate.STRING });
	// No match yields null and nothing is written. With several matches only the first is updated.
	RegisteredUserHDO user = users.isEmpty() ? null : (RegisteredUserHDO) users.get(0);

	System.out.println("USER " + (user != null ? user.getName() : null));
        if(user != null) {
		// compareTo == 0 is an exact, case-sensitive match, so "Active" sets neither value.
		if ((status != null) && (status.compareTo("active") == 0)) {
        		user.setActive(new Integer(1));
		}
		if ((status != null) && (status.compareTo("inactive") == 0)) {
			user.setActive(new Integer(0));
		}

        	// A status that matches neither word still saves the user unchanged.
        	sess.saveOrUpdate(user);
        	sess.flush();
        	sess.connection().commit();
	}
    } catch(SQLException se) {
	se.printStackTrace();
    } catch(HibernateException he) {
	he.printStackTrace();
    } finally {
	try {
	    if(sess != null) {
	        sess.close();
	    }
	} catch(Exception err) {
	}
    }
    return mapping.findForward("success");
  }
}
