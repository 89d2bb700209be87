/*
 * Resets a collection's OAI synchronization task so that it becomes due again. The "pre_delete"
 * and "harvest_all" request parameters choose whether existing records are deleted first and
 * whether the harvest starts from the beginning. The action opens its own Hibernate session from
 * the "INodeSessionFactory" bean and finds the task through DataHelper by collection id. It then
 * clears the task's scheduling and error fields, saves it and commits the session's JDBC
 * connection directly. The forward is "success" only once a task has been found and saved; a
 * missing task or an earlier exception leaves it at "failure".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.util.DataHelper;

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
 * This action resets the harvest task of a collection so that it is picked up again,
 * optionally deleting existing records first or harvesting from the beginning.
 *
 */
public class BeginHarvest extends Action {
  private Logger log = Logger.getLogger(BeginHarvest.class.getName());

  private static final String USER_OBJECT_KEY = "USER_OBJECT";
  
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    request.getSession();
    String id_of_collection = request.getParameter("collection_id");
    // The collection name is not used for the lookup; it is only echoed back as the "name" request
    // attribute for the result page.
    String name_of_collection = request.getParameter("collection_name");
    request.setAttribute("name",name_of_collection);

    // Both flags count only when they equal "yes", ignoring case; any other value, or a missing
    // parameter, leaves the matching task field untouched.
    String pre_delete = request.getParameter("pre_delete");
    String harvest_all = request.getParameter("harvest_all");
    String result = "failure";

    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    Session sess = null;

    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      // When no task exists for this id the update is skipped, but the session is still flushed
      // and committed.
      OAISynchronizationTaskHDO task = DataHelper.getTaskFromCollectionId(sess,id_of_collection);
      if ( task != null ) {
        if ( ( pre_delete != null ) && ( pre_delete.compareToIgnoreCase("yes") == 0 ) )
          task.setDeleteBeforeHarvest(new Integer(1));

        if ( ( harvest_all != null ) && ( harvest_all.compareToIgnoreCase("yes") == 0 ) )
          task.setHarvestFrom(null);

        // These three fields are cleared on every call, with or without either flag, so a plain
        // call with no options still resets the task's queue, due time and last error.
        task.setQueuedBy(null);
        task.setNextDue(null);
        task.setLastError(null);

        sess.saveOrUpdate(task);
        result = "success";
      }

      // The flush sends the saveOrUpdate to the database before the underlying connection is
      // committed; committing first would leave the change unsent.
      sess.flush();
      sess.connection().commit();
      sess.close();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    catch ( Exception e ) {
      e.printStackTrace();
    }
    finally {
      // Closes the session whenever one was opened, and ignores any error from closing it.
      try {
        if ( sess != null )
          sess.close();
      }
      catch ( Exception e ) {
      }
    }
    return mapping.findForward(result);
  }
}
