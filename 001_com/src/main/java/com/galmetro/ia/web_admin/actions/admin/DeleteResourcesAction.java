/*
 * Passes the "collection_id" parameter to the CollectionManagementService bean's deleteResources
 * and forwards to "success" in every case. The id is echoed as the "id" request attribute. The
 * confirmation message is set only when the call returns normally.
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.ia.collection_management.CollectionManagementException;
import com.galmetro.ia.collection_management.CollectionManagementService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.Session;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class DeleteResourcesAction extends Action {
  /* This action requests the deletion of the resources of a collection */

  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    request.getSession();
    Session sess = null;
    String collection_id = request.getParameter("collection_id");
    
    try {
      // Get hold of the collection management service
      WebApplicationContext ctx = 
		WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

      // Set before the service call, so the page shows the id even when the request fails.
      request.setAttribute("id",collection_id);
      CollectionManagementService service = (CollectionManagementService) ctx.getBean("CollectionManagementService");
      service.deleteResources(collection_id);
      // Reached only if deleteResources returns normally. When it throws, the exception is printed
      // and no "message" attribute is set, unlike DeleteCollectionAction, which reports failures
      // as a message.
      request.setAttribute("message","Resource Deletion Requested");
    }
    catch ( CollectionManagementException ae ) {
      ae.printStackTrace();
    }
    catch ( Exception e ) { 
      e.printStackTrace();
    }
    finally {
      if ( sess != null ) {
        try { sess.close(); } catch ( Exception e ) { }
      }
    }

    return mapping.findForward("success");
  }
}
