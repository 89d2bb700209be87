/*
 * Moves editing of a resource into a category-posting sub-form. It takes the EditRecordController
 * placed in the request under "controller" and builds a CategoryPostingController around the
 * parent's Hibernate session and resource object. The new controller uses the
 * create_category_posting.jsp template. It replaces "controller" in the request and is registered
 * in the HTTP session under its own id, so later requests can find it again.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.controllers.EditRecordController;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.web_admin.controllers.CategoryPostingController;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class CreateCategorySelectionPage extends Action {
  
  private Logger log = Logger.getLogger(CreateCategorySelectionPage.class.getName());

  public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
    HttpSession session = request.getSession();

    // A controller must already be in the request, and its edited object must be a ResourceHDO, or
    // the next line fails.
    EditRecordController parent_controller = (EditRecordController)request.getAttribute("controller");

    log.fine("Inside CreateCategorySelectionPage");
    CategoryPostingController new_controller = new CategoryPostingController(parent_controller, parent_controller.getSession(), "/WEB-INF/jsp/tiles/entity_templates/create_category_posting.jsp", (ResourceHDO) parent_controller.getObject());

    request.setAttribute("controller", new_controller);
    // Storing the controller under its id keeps it, and the Hibernate session it shares with the
    // parent, in the HTTP session after this request ends.
    session.setAttribute( new_controller.getId(), new_controller);

    return (mapping.findForward( "success" ));
  }
}
