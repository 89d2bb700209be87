/*
 * Builds the detail page for one category, chosen by the category_id parameter. It loads the
 * category through DataHelper and fills a CategoryInfoDTO with the category's own id, name and
 * count. It then adds the category's narrower child categories and its posted resources, each
 * resource with its URL. The DTO is exposed as "CATINFO", and the session breadcrumb trail is
 * reset to Home, then Browse Categories, then this category. If no category matches the id, a
 * message is printed and no CATINFO is set. Either way the request forwards to "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.web_admin.dto.CategoryInfoDTO;
import com.galmetro.ia.web_admin.dto.ResourceInfoDTO;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class BrowseCategory extends Action {
  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {


    HttpSession http_session = request.getSession();

    Session sess = null;
    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext( getServlet().getServletContext() );
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      // Get the category being viewed
      String category_id_str = request.getParameter("category_id");
      Long category_id = new Long(Long.parseLong(category_id_str));

      // DataHelper does the lookup in the freshly opened session. A null result is treated as a
      // category that has been removed.
      CategoryHDO cat = DataHelper.categoryById(sess, category_id);
      if ( cat != null ) {

        CategoryInfoDTO cat_info = new CategoryInfoDTO(cat.getId(),cat.getName(), cat.getResourceCount());
        request.setAttribute("CATINFO",cat_info);

        // Set up the breadcrumb trail so that it can be displayed by the tile
        BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
        // Clearing first means the trail shows only this page's path rather than adding to crumbs
        // left by earlier pages in the same HTTP session.
        trail.clear();

        String base_dir = request.getContextPath();
        trail.add("Home", request.getContextPath());
        trail.add("Browse Categories", base_dir+"/browse.do");
        // The crumb links back to this page. For example, category 42 yields the request URL
        // without its query string, followed by "?category_id=42".
        trail.add( cat.getName(), request.getRequestURL().toString() + "?category_id=" + category_id );

        // These assign the same id, name and count already passed to the constructor, so the DTO
        // holds identical values either way.
        cat_info.category_id = cat.getId();
        cat_info.category_name = cat.getName();
        cat_info.resource_count = cat.getResourceCount();

        for (  Iterator i = cat.getLinksFromThisCategory().iterator(); i.hasNext(); ) {
          CategoryLinkHDO link = (CategoryLinkHDO) i.next();
          // Only links whose relation equals "NT" in any letter case, such as "nt", become child
          // categories. Null relations and other relation types are skipped.
          if ( ( link.getRelation() != null ) && ( link.getRelation().equalsIgnoreCase("NT") ) ) {
            cat_info.addChildCategory(link.getTo().getId(), link.getTo().getName(), link.getTo().getResourceCount());
          }
        }

        for ( Iterator i = cat.getResources().iterator(); i.hasNext();  ) {
          CategoryPostingHDO posting = (CategoryPostingHDO) i.next();
          // Each posting adds its resource's id and title, with a null third value. The resource
          // URL is then stored as the default locator string on the returned DTO.
          ResourceInfoDTO resource_info = cat_info.addResource(posting.getResource().getId(), posting.getResource().getTitle(), null);
          resource_info.default_locator_string = posting.getResource().getURL();
        }
      }
      else {
        System.err.println("Attempt to view category which no longer exists: "+category_id);
      }
    } 
    catch ( net.sf.hibernate.HibernateException e ) {
      e.printStackTrace();
    } 
    catch ( com.galmetro.ia.util.DataHelperException e ) {
      e.printStackTrace();
    } 
    finally {
      // The session is closed whatever happened above, and a HibernateException from close is
      // ignored.
      try { sess.close(); } catch ( net.sf.hibernate.HibernateException e ) { } 
    }

    return (mapping.findForward("success"));
  }
}
