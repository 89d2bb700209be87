/*
 * Prepares the page that lists classification schemes. It rebuilds the session's bread crumb trail
 * with two entries: the administration home and this page. It then opens a Hibernate session and
 * puts all AuthorityHDO rows, sorted by name, on the request as "authorities". URL and Hibernate
 * errors are printed and the forward is always "success".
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
 * Builds the bread crumb trail for the page that manages classification schemes, and lists them.
 *
 */
public final class ManageAuthorities extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    HttpSession http_session = request.getSession();
    Session sess = null;

    try {
      // Set the clickpath to be this resource
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

      // Wipe any clickpath that is currently part of this session
      trail.clear();

      // Get hold of our URL
      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      URL url = new URL(req_url);
      String hst = null;

      if ( url.getPort() != -1 )
        hst = "http://"+url.getHost()+":"+url.getPort()+base_dir;
      else
        hst = "http://"+url.getHost()+base_dir;

      trail.add("System Administration",hst+"/admin/home.do");
      // The request URL excludes the query string, so this crumb links to the page without any
      // parameters it was called with.
      trail.add("Manage Classification Schemes",req_url);

      // The page lists the schemes
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      // The trail is complete before the session opens, so a failing query still leaves both
      // crumbs in place but sets no "authorities" attribute.
      sess = ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
      request.setAttribute("authorities", sess.find("from a in class com.galmetro.ia.semantics.AuthorityHDO order by a.name"));
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      // Closes the session only if it was opened, and ignores any error from closing it.
      try {
        if ( sess != null )
          sess.close();
      }
      catch ( Exception e ) {
      }
    }

    return mapping.findForward("success");
  }
}
