/*
 * Shows the top-level browse page. The session breadcrumb trail is first reset to Home and then
 * Browse Categories. A Hibernate session from the "INodeSessionFactory" bean is then opened to
 * load DataHelper's top-level categories into the "categories" request attribute. Because the
 * trail is built before any database work, it is in place even when the lookup fails; in that case
 * "categories" is simply not set. The request always forwards to "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.util.logging.Logger;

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

public final class BrowseTopLevelCategory extends Action {
  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
		               HttpServletRequest request,
                               HttpServletResponse response) {


    HttpSession http_session = request.getSession();

    // Set up the breadcrumb trail so that it can be displayed by the tile
    BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
    trail.clear();
    trail.add("Home", request.getContextPath());
    // The current request URL, without its query string, becomes the link for the Browse
    // Categories crumb.
    trail.add("Browse Categories", request.getRequestURL().toString() );

    // The page lists the browse entry points
    Session sess = null;
    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext( getServlet().getServletContext() );
      sess = ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
      request.setAttribute("categories", DataHelper.lookupTopLevelCategories(sess, null));
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      try {
        // sess is still null if getting the bean or opening the session failed, so the null test
        // prevents close being called on nothing.
        if ( sess != null )
          sess.close();
      }
      catch ( Exception e ) {
      }
    }

    return (mapping.findForward( "success"));
  }

}
