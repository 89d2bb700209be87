/*
 * Removes a relation between two categories, given the ids in the "term_id" and "to" request
 * parameters and the relation name in "rel". It opens a Hibernate session from the Spring-managed
 * "INodeSessionFactory" bean. unlink drops matching links from the source category and commits.
 * For "BT" and "NT" it is called a second time to drop the inverse link as well. Hibernate,
 * data-helper and SQL errors are only printed, the session is closed in the finally block, and the
 * request is forwarded to a target chosen by the relation.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class RemoveLink extends Action {

  private Logger log = Logger.getLogger(RemoveLink.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    // Creates an HTTP session if none exists; the returned session is not kept.
    request.getSession();
    String to = request.getParameter("to");
    String from = request.getParameter("term_id");
    String rel = request.getParameter("rel");
    Session sess = null;
    // Stays "other" for any relation besides BT or NT, and also when an exception is thrown before
    // the BT/NT branches run.
    String forward = "other";

    try {
      WebApplicationContext ctx =
        WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      // Parse both category ids
      Long from_id = new Long(Long.parseLong(from));
      // A missing or non-numeric id throws NumberFormatException, which none of the catch blocks
      // handle, so it leaves execute after the finally block has run.
      Long to_id = new Long(Long.parseLong(to));

      unlink( sess, from_id, to_id, rel );

      // if "BT", unlink the reverse as well.
      if ( rel.equalsIgnoreCase("BT") ) {
        // Example: term_id=5, to=9, rel=bt removes 5→9 "BT" and 9→5 "NT", because both the check
        // here and the match in unlink ignore case.
        unlink( sess, to_id, from_id, "NT" );
        forward = "parent";
      } 

      // If "NT" unlink the reverse.
      if ( rel.equalsIgnoreCase("NT") ) {
        unlink( sess, to_id, from_id, "BT" );
        forward = "child";
      }
    } 
    catch ( HibernateException he ) {
      he.printStackTrace();
    } 
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
    }
    finally {
      try {
        sess.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
    }

    return mapping.findForward(forward);
  }

  /**
   * Loads the source category by id and does nothing if it is null. It walks the category's
   * outgoing links and removes each one whose target id equals "to" and whose relation matches
   * "rel" ignoring case, so duplicate matches all go.
   */
  private void unlink(Session sess, Long from, Long to, String rel) throws HibernateException, DataHelperException, SQLException {
    CategoryHDO cat = DataHelper.categoryById(sess, from );

    if ( cat != null ) {
      boolean changed = false;

      Iterator child_cats = cat.getLinksFromThisCategory().iterator();
      while ( child_cats.hasNext() ) {
        CategoryLinkHDO link = (CategoryLinkHDO) child_cats.next();
  
        if ( link.getTo().getId().equals(to) &&
             link.getRelation().equalsIgnoreCase(rel) ) {
          // Removing through the iterator changes the category's own link collection while it is
          // being walked, without a ConcurrentModificationException.
          child_cats.remove();
          changed = true;
        }
  
        // Once a match has been removed, changed stays true, so this update, flush and commit also
        // run for every later link in the loop.
        if ( changed ) {
          sess.update(cat);
          sess.flush();
          sess.connection().commit();
        }
      }
    }
  }
}
