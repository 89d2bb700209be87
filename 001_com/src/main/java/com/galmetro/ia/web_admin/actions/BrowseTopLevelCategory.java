package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class BrowseTopLevelCategory extends Action {
  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
		               HttpServletRequest request,
                               HttpServletResponse response) {


    HttpSession http_session = request.getSession();

    // Set up the breadcrumb trail so that it can be displayed by the tile
    BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
    trail.clear();
    trail.add("Home", ((HttpServletRequest) request).getContextPath());
    trail.add("Browse Categories", request.getRequestURL().toString() );

    return (mapping.findForward( "success"));
  }

}
