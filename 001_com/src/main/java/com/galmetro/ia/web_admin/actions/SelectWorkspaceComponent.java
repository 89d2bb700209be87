/*
 * Stores the "index" request parameter in the HTTP session under SELECTED_WORKSPACE_COMPONENT_KEY
 * and forwards to "success". The value is kept as the raw string, unvalidated, and a missing
 * parameter removes the attribute.
 */
package com.galmetro.ia.web_admin.actions;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SelectWorkspaceComponent extends Action {

  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());
  /**
   * Session key under which the selected index string is kept for later requests to read.
   */
  public static final String SELECTED_WORKSPACE_COMPONENT_KEY = "SWC";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    http_session.setAttribute( SELECTED_WORKSPACE_COMPONENT_KEY, request.getParameter("index"));

    return mapping.findForward("success");
  }
}
