/*
 * Rebuilds the session breadcrumb trail and then opens a Hibernate session from the
 * "INodeSessionFactory" bean to read the search targets sorted by service name. Each caught
 * failure is printed, and the request still forwards to "success".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import java.net.MalformedURLException;
import java.net.URL;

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

/**
 * Action for the Z39.50 repositories page. It builds a three-level trail: admin home, searchable
 * repositories, then this page, and lists the search targets.
 */
public final class Manage_Z3950_rep extends Action {
  public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    URL url = null;
    String hst = null;
    Session sess = null;

    try {
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

      trail.clear(); 

      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      url = new URL(req_url); 



    // The port is added only when the request URL names one. getPort() returns -1 otherwise.
    if(url.getPort() != -1) {
      hst = "http://" + url.getHost() + ":" + url.getPort() + base_dir;
    } else {
      hst = "http://" + url.getHost() + base_dir;
    }

	    trail.add("System Administration", hst+"/admin/home.do");
	    trail.add("Configure Searchable Repositories", hst+"/admin/manageSearch.do");
	    trail.add("Configure Z39.50 Repositories", req_url);

	    // The page lists the search targets
	    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
	    sess = ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
	    request.setAttribute("repositories", sess.find("from r in class org.dallanex.search.provider.iface.SearchServiceDescriptionDBO order by r.serviceName"));
    } catch(MalformedURLException murle) {
	// A malformed URL stops before the query, so the page gets an empty trail and no
	// "repositories" attribute. A HibernateException leaves the trail built but the attribute
	// unset.
	murle.printStackTrace();
    } catch(HibernateException he) {
	he.printStackTrace();
    } finally {
	// Errors from close are swallowed so they cannot replace the forward.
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
