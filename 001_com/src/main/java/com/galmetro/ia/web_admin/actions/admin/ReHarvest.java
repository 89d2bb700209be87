package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.util.DataHelper;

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

/**
 * Re-queues the OAI synchronisation task of a collection for another harvest, unless its
 * deleteBeforeHarvest flag is 1.
 */
@SuppressWarnings("unchecked")
public class ReHarvest extends Action {

	private Logger log = Logger.getLogger(ReHarvest.class.getName());

	static final private String USER_OBJECT_KEY = "USER_OBJECT";


	/**
	 * Method execute
	 * 
	 * @param ActionMapping mapping
	 * @param ActionForm form
	 * @param HttpServletRequest request
	 * @param HttpServletResponse response
	 * @return ActionForward
	 */
	@SuppressWarnings("deprecation")
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {

		HttpSession session = request.getSession();

		String id_of_collection = request.getParameter("collection_id");


		String name_of_collection = request.getParameter("collection_name");

		// The collection name is put on the request for the view whatever the outcome.
		request.setAttribute("name", name_of_collection);

		String result = "success";

		WebApplicationContext ctx = WebApplicationContextUtils
				.getRequiredWebApplicationContext(getServlet().getServletContext());

		Session sess = null;

		//
		// Collections will be retrieved using the collection_id
		//
		try {
			SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
			sess = factory.openSession();

			OAISynchronizationTaskHDO task = DataHelper.getTaskFromCollectionId(
					sess, id_of_collection);

			// Reload the task state from the database
			if (task != null) {
				sess.refresh(task);
			}
			if (task == null) {
				// The collection has no harvest task to queue again
				result = "failure";
			}
			// Refuse to re-queue while a delete or harvest is flagged for this task
			else if (task.getDeleteBeforeHarvest() != null && task.getDeleteBeforeHarvest().compareTo(new Integer(1)) == 0) {
				// A deleteBeforeHarvest value of 1 sends the request to "failure" with the message
				// below. Every other value falls through to the reset.
				result = "failure";
				request.setAttribute("message", "The harvest operation was cancelled because a delete or harvest operation is already in progress for this collection.");
			} else {
				// Clear the scheduling fields so the task is picked up for harvest again
        task.setQueuedBy(null);
				// nextDue, the harvest window and lastError are all cleared together with
				// queuedBy.
				task.setNextDue(null);
				task.setHarvestFrom(null);
				task.setHarvestTo(null);
				task.setLastError(null);
	
				// The task is saved, flushed and then committed on the JDBC connection. Without
				// the flush the cleared fields would not be part of the commit.
				sess.saveOrUpdate(task);
				sess.flush();
				sess.connection().commit();
				// The finally block closes the session again, and any exception from that second
				// close is swallowed.
				sess.close();
			}
		} catch (HibernateException he) {
			// An error leaves the task as it was, and the request goes to "failure".
			he.printStackTrace();
			result = "failure";
		} catch (Exception e) {
			e.printStackTrace();
			result = "failure";
		} finally {
			try {
				if (sess != null) {
					sess.close();
				}
			} catch (Exception e) {
			}
		}

		return mapping.findForward(result);
	}
}
