/*
 * Makes the admin home page the root of the session breadcrumb trail. The trail is cleared and
 * given a single "System Administration" entry pointing at the current request URL, then the
 * request forwards to "success".
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ShowAdminPage extends Action {
  public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response) {

    HttpSession http_session = request.getSession();

    try {
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
      String req_url = request.getRequestURL().toString();

      // Clear the trail
      trail.clear(); 

      // The other admin actions start their trails with the same label, linked to
      // "/admin/home.do".
      trail.add("System Administration", req_url);
    } finally {
    }

    return mapping.findForward("success");
  }
}
