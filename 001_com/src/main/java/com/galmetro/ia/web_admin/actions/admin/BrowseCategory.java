/*
 * Shows one category of a classification scheme, chosen by the "term_id" request parameter. It
 * loads the category, puts it on the request and puts its id in the HTTP session. It then rebuilds
 * the bread crumb trail with four entries: administration home, the scheme list, the category's
 * own scheme and this category. Lookup, Hibernate and URL errors are printed, and the forward is
 * still "success".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Hibernate;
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
 * Shows a category of a classification scheme and builds the bread crumb trail leading to it.
 *
 */
public final class BrowseCategory extends Action {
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

      // A missing parameter gives null, which matches neither test and leaves term_id null for the
      // lookup. A non-numeric value makes the Long constructor throw NumberFormatException, which
      // is not caught here.
      Object t_id = request.getParameter("term_id");
      Long term_id = null;
      if ( t_id instanceof String )
        term_id = new Long( (String) t_id );
      else if (t_id instanceof Long )
        term_id = (Long)t_id;
      CategoryHDO cat = DataHelper.categoryById(sess,term_id);
      http_session.setAttribute("category_id", term_id);
      // The page shows the category with its links, after this session is closed
      Hibernate.initialize(cat.getLinksFromThisCategory());
      request.setAttribute("category", cat);

      // Get hold of our URL
      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      URL url = new URL(req_url);

      String hst = null;

      // getPort gives -1 when the URL names no port, so a request on the default port gets no
      // ":port" in hst.
      if ( url.getPort() != -1 )
        hst = "http://"+url.getHost()+":"+url.getPort()+base_dir;
      else
        hst = "http://"+url.getHost()+base_dir;

      // The trail is cleared only after the URL has been parsed, so a malformed URL leaves the
      // previous trail as it was.
      trail.clear();

      trail.add("System Administration",hst+"/admin/home.do");
      trail.add("Manage Classification Schemes",hst+"/admin/manageAuthorities.do");
      // The category's own scheme supplies both the label and the auth_id for this crumb, so the
      // trail leads back to the scheme even though the request names only the category.
      trail.add(cat.getAuthority().getName(),hst+"/admin/showAuthority.do?auth_id="+cat.getAuthority().getId());
      // getRequestURL excludes the query string, so the term_id is appended again to make the
      // crumb point back at this category.
      trail.add(cat.getName(),req_url+"?term_id="+term_id);
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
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
