/*
 * Shows one classification scheme chosen by the "auth_id" request parameter. It opens a Hibernate
 * session, loads the scheme and its top-level categories, and stores the scheme's id and name in
 * the HTTP session. It then rebuilds the session's bread crumb trail: when nothing fails, the
 * trail holds three entries, from the administration home through the scheme list to this scheme's
 * page. Lookup, Hibernate and URL errors are only printed, and the forward is "success" in every
 * case.
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.ia.semantics.AuthorityHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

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
 * Shows a classification scheme and builds the bread crumb trail leading to it.
 *
 */
public final class BrowseAuthority extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    HttpSession http_session = request.getSession();
    Session sess = null;

    try {
      WebApplicationContext ctx = 
        WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      // Set the clickpath to be this resource
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

      // A missing or non-numeric auth_id makes the Long constructor throw NumberFormatException,
      // which none of the catches below handle, so it propagates out of execute.
      Long auth_id = new Long (request.getParameter("auth_id"));

      // The id is stored in the session as a String, while BrowseCategory stores "category_id" as
      // a Long.
      http_session.setAttribute("authority_id",auth_id.toString());
      AuthorityHDO auth = DataHelper.lookupAuthorityById(sess,auth_id);
      http_session.setAttribute("authority_name",auth.getName());
      // The scheme's page lists its top-level categories
      request.setAttribute("categories", DataHelper.lookupTopLevelCategories(sess, auth_id));

      // Wipe any clickpath that is currently part of this session
      trail.clear();

      // Get hold of our URL
      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      URL url = new URL(req_url);

      trail.clear();
      String hst = null;
      if ( url.getPort() != -1 )
        hst = "http://"+url.getHost()+":"+url.getPort()+base_dir;
      else
        hst = "http://"+url.getHost()+base_dir;

      trail.add("System Administration",hst+"/admin/home.do");
      trail.add("Manage Classification Schemes",hst+"/admin/manageAuthorities.do");
      // getRequestURL excludes the query string, so the last crumb links back to this page by
      // appending the auth_id again.
      trail.add(auth.getName(),req_url+"?auth_id="+auth_id);
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      // Closes the session whether or not the lookups succeeded, and ignores any error from
      // closing it.
      if ( sess != null ) {
        try {
          sess.close();
        }
        catch ( Exception e ) {
        }
      }
    }

    return mapping.findForward("success");
  }
}
