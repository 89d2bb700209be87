/*
 * Deletes a collection through the CollectionManagementService bean. The "collection_id" parameter
 * is passed to the service unchanged and is also exposed to the result page as the "id" request
 * attribute. The page reads the outcome from the optional "message" attribute.
 */
package com.galmetro.ia.web_admin.actions.admin;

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

/**
 * Asks the service to delete the collection named by "collection_id". The forward is always
 * "success". A "message" attribute is set only when the service refuses or fails the deletion.
 */
public final class DeleteCollectionAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    request.getSession();
    Session sess = null;
    String collection_id = request.getParameter("collection_id");
    
    try {
      // Get hold of the collection management service
      WebApplicationContext ctx = 
		WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

      // Set before the service is looked up and called, so the result page has the id even when
      // the deletion throws.
      request.setAttribute("id",collection_id);
      CollectionManagementService service =
        (CollectionManagementService) ctx.getBean("CollectionManagementService");
      Integer result = service.deleteCollection(collection_id);
      // A null result or zero counts as success and sets no message; any other value is reported
      // as the collection still holding resources.
      if ( ( result != null ) && ( result.compareTo(new Integer(0)) != 0 ) ) {
        request.setAttribute("message","Deletion Failed - collection has resources!");
      }
    }
    catch ( Exception e ) { 
      // Any exception, including one from the bean lookup, becomes the message with the exception
      // text appended; when that text is null the message ends in "null".
      e.printStackTrace();
      request.setAttribute("message","Deletion Failed - "+e.getMessage());
    }
    finally {
      if ( sess != null ) {
        try { sess.close(); } catch ( Exception e ) {}
      }
    }

    return mapping.findForward("success");
  }
}
