/*
 * Attaches category postings to a stored resource and then sends the browser back to the page it
 * came from. The execute method opens a Hibernate session from the Spring-managed factory and
 * loads the resource named by the oid parameter. For each "TERM:<id>" entry in the comma-separated
 * term_ids parameter it builds a CategoryPostingHDO that links the category, the resource and a
 * posting-type category named by posting_type. The resource is then updated, flushed and committed
 * through the session's JDBC connection. A Hibernate, reflection or SQL failure puts a message on
 * the request and selects the "fail" forward; otherwise the browser is redirected to the current
 * bread crumb entry.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.action.dbform.HibernateObjectId;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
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

//-----------------------------------------------------------------------------
public final class ProcessCategoryPostings extends Action {

  private Logger log = Logger.getLogger(ProcessCategoryPostings.class.getName());


  // ---------------------------------------------------------------------------
  //   Posts the selected category terms against a resource
  // ---------------------------------------------------------------------------
  public ActionForward execute(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) {


    log.fine("ProcessCategoryPostings");

    String oid = request.getParameter("oid");
    String term_ids = request.getParameter("term_ids");
    String posting_type = request.getParameter("posting_type");
    System.err.println("Post "+term_ids);
    System.err.println("Type "+posting_type);
    System.err.println("oid "+oid);

    Session hibernate_session = null;
    HttpSession http_session = request.getSession();

    try {
      // getRequiredWebApplicationContext throws if no Spring context is bound to the servlet
      // context, and none of the catch blocks below handle that exception.
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // If the key resolves to nothing, no posting work is done and no message is set, so the
      // request still ends with the success redirect.
      ResourceHDO resource = (ResourceHDO) HibernateObjectId.objectFromKey(oid,hibernate_session);

      if ( resource != null ) {

        // Entries are expected as "TERM:<numeric id>". For example, "TERM:12,TERM:40" adds two
        // postings, for categories 12 and 40, while an entry with any other prefix is skipped.
        String[] term_id_array = term_ids.split(",");
        for ( int i=0; i<term_id_array.length; i++ ) {
          String[] term = term_id_array[i].split(":");
          if ( term[0].equalsIgnoreCase("TERM") ) {
            try {
              Long key_value = new Long(Long.parseLong(term[1]));
              CategoryPostingHDO posting = new CategoryPostingHDO();

              // The posting type is resolved on every loop pass from the same posting_type
              // parameter, so every posting made in one request carries that one type.
              CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(hibernate_session, "CategoryRelations", posting_type);
              posting.setPostingType(posting_type_cat);
              posting.setResource(resource);

              CategoryHDO category = DataHelper.categoryById(hibernate_session, key_value);
              posting.setCategory(category);
              resource.getCategoryPostings().add(posting);
            }
            catch ( DataHelperException dhe ) {
              dhe.printStackTrace();
            }
          }
        }

        // No Hibernate Transaction is used, so flush must run first to write the new postings
        // before the commit on the raw JDBC connection.
        hibernate_session.update(resource);
        hibernate_session.flush();
        hibernate_session.connection().commit();
      }
      else {
        System.err.println("Resource not located");
      }

    }
    catch ( HibernateException he ) {
      // Each catch stores a message on the request; the check after the finally block uses that
      // attribute to choose the "fail" forward.
      he.printStackTrace();
      request.setAttribute("message", "The postings were not saved: "+he.getMessage());
    }
    catch ( ClassNotFoundException cnfe ) {
      cnfe.printStackTrace();
      request.setAttribute("message", "The postings were not saved: "+cnfe.getMessage());
    }
    catch ( InstantiationException ie ) {
      ie.printStackTrace();
      request.setAttribute("message", "The postings were not saved: "+ie.getMessage());
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
      request.setAttribute("message", "The postings were not saved: "+iae.getMessage());
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
      request.setAttribute("message", "The postings were not saved: "+sqle.getMessage());
    }
    finally {
      try {
        // The session is closed on every path, and any error from close is swallowed so it cannot
        // replace the outcome already chosen.
        hibernate_session.close();
      }
      catch ( Exception e ) {
      }
    }

    // A failure shows the cataloguing page with the message
    if ( request.getAttribute("message") != null )
      return mapping.findForward("fail");

    // Find the current page on the bread crumb trail, and redirect
    BreadCrumbTrail bct = BreadCrumbTrail.getTrailForThisSession(http_session);
    // The top entry of the session's trail is taken as the current page; the true flag makes the
    // forward a redirect to its URL.
    TrailEntry te = (TrailEntry) bct.peek();

    return new ActionForward(te.getURL(),true);
  }
}
