/*
 * Removes the posting that links one resource to one category, using the request parameters
 * resource_id, class and term_id. A Hibernate session from the Spring bean "INodeSessionFactory"
 * loads the resource by class name and id through DataHelper. The resource's category postings are
 * scanned for the first whose category id matches, and that posting is dropped from the set. The
 * resource is then saved, flushed and committed. The session is closed in the finally block,
 * checked errors are only printed, and the forward is "success" unless an unchecked exception
 * escapes.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Set;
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

/**
 * Unlink a resource from a category
 */

public final class UnlinkResource extends Action {

  private Logger log = Logger.getLogger(AddResourceAction.class.getName());

  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    // Creates the HTTP session if none exists; the returned session is not used.
    request.getSession();
    Session hibernate_session = null;
    String resource_id = request.getParameter("resource_id");
    String category_id = request.getParameter("term_id");
    String class_of_resource = request.getParameter("class");

    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory)ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      System.err.println("Looking up instance of " + class_of_resource + " id=" + resource_id);
      // The entity class is chosen by its name from the "class" parameter, and the id is passed as
      // the raw string.
      ResourceHDO resource = (ResourceHDO)DataHelper.genericObjectById(hibernate_session,
                                                                       class_of_resource,
                                                                       resource_id);
      if(resource!=null){
        Set category_list = resource.getCategoryPostings();

        Iterator category_iterator = category_list.iterator();
        CategoryPostingHDO posting_to_remove = null;
        // The scan stops at the first match, so if several postings share the category only one is
        // removed per request.
        while ( ( category_iterator.hasNext() ) &&
                ( posting_to_remove == null ) ) {
          CategoryPostingHDO cat = (CategoryPostingHDO)category_iterator.next();
          // Ids are compared as strings, so a category id of 42 matches term_id "42" but not
          // "042".
          if(cat.getCategory().getId().toString().equals(category_id)){
            posting_to_remove = cat;
          }
        }
        if(posting_to_remove != null){
          System.err.println("remove cat posting: " + posting_to_remove);
          // The posting leaves the resource's collection; saveOrUpdate and flush send the change,
          // and the commit on the session's JDBC connection makes it permanent.
          category_list.remove(posting_to_remove);        
          hibernate_session.saveOrUpdate(resource);
          hibernate_session.flush();
          hibernate_session.connection().commit();
        }
        else{
          System.err.println("Unable to locate posting to delete");
        }
      }
      else{
        // This unchecked exception leaves the method after the finally block closes the session,
        // so no forward is returned.
        throw new RuntimeException("Unable to locate resource to remove category");
      }
    }
    catch(HibernateException he){
      he.printStackTrace();
    }
    catch(DataHelperException dhe){
      dhe.printStackTrace();
    }
    catch(SQLException sqle){
      sqle.printStackTrace();
    }
    finally{
      try{
        // If openSession never ran, the null session's exception is swallowed by the empty catch,
        // as is any failure to close.
        hibernate_session.close();
      }
      catch ( Exception e ) {
      }
    }
    
    return mapping.findForward("success");
  }
}
