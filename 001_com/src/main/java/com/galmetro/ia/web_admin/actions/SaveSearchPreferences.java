/*
 * Saves search display settings for the current HTTP session only. The "per_page" and "link_style"
 * request values are stored as the session attributes "hpp" and "link_style", and nothing is
 * written to the database. The action logs whether a user principal is present and forwards to
 * "success".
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

public final class SaveSearchPreferences extends Action {

  private Logger log = Logger.getLogger(SaveUserProfile.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    HttpSession http_session = request.getSession();

    // Under the Servlet API, a missing parameter passes null to setAttribute, and that removes the
    // attribute.
    http_session.setAttribute("hpp", request.getParameter("per_page"));
    http_session.setAttribute("link_style", request.getParameter("link_style"));

    if ( request.getUserPrincipal() != null )
      System.err.println("Process SaveSearchSettings for "+request.getUserPrincipal().getName());
    else
      System.err.println("Session only settings");

    return mapping.findForward("success");
  }
}
