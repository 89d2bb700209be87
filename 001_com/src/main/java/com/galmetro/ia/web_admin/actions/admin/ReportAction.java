/*
 * Runs an admin report chosen by the "repid" request parameter. Only "MissingSpatialDescriptors"
 * is handled; any other value opens and closes a Hibernate session without setting anything. That
 * report loads every PlaceHDO into the "places" request attribute. The request always forwards to
 * "success", whether or not the query ran.
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.spatial.address.PlaceHDO;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ReportAction extends Action {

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
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");

      sess = factory.openSession();

      // A missing "repid" makes equals throw NullPointerException. That exception is not caught
      // here, so it leaves execute after the finally block closes the session.
      String report_type = request.getParameter("repid");
      Query q = null;

      if(report_type.equals("MissingSpatialDescriptors")) {
	// This selects every PlaceHDO with no filter. Names go to standard output, and the places to
	// the report page.
	q = sess.createQuery("from a in class com.galmetro.ia.spatial.address.PlaceHDO ");

	// The list is fully built before the session closes, so the page can still iterate it.
	List list = q.list();
	request.setAttribute("places", list);
	Iterator i = list.iterator();
	while (i.hasNext()) {
	    System.out.println(((PlaceHDO) i.next()).getNormalisedPlaceName());
	}

      }
    } catch(HibernateException he) {
	// A query failure is printed and leaves "places" unset.
	he.printStackTrace();
    }
    finally {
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
