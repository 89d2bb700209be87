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

/**
 * Asks the collection management service to analyse the collection named by "collection_id", then
 * sends the user back to that collection's edit page.
 */
public final class AnalyseCollectionAction extends Action {
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response) {
    request.getSession();
    Session sess = null;
    String collection_id = request.getParameter("collection_id");
    
    // Built before the try so the return path exists even if analysis fails. For collection_id 42
    // this gives
    // /admin/edit.do?tab=1&oid=com.galmetro.ia.resources.CollectionHDO:42&sf=INodeSessionFactory. A
    // missing parameter puts "null" in place of the id.
    String return_url = "/admin/edit.do?tab=1&oid=com.galmetro.ia.resources.CollectionHDO:"+collection_id+"&sf=INodeSessionFactory";
    
    try {
      // Get hold of the collection management service
      WebApplicationContext ctx = 
		WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

      // Set before the service call so the page gets the id even when analysis throws.
      request.setAttribute("id",collection_id);
      CollectionManagementService service = (CollectionManagementService) ctx.getBean("CollectionManagementService");
      service.analyseCollection(collection_id);
    }
    catch ( CollectionManagementException ae ) {
      // Failures are only printed, and the redirect below still happens.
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

    // Go back to the edit page of the analysed collection
    ActionForward actionForward = mapping.findForward("success");
    // A copy is given the new path so the forward held by the mapping stays untouched.
    ActionForward new_action_forward = new ActionForward(actionForward);
    new_action_forward.setPath(return_url);
    return new_action_forward;
  }
}
