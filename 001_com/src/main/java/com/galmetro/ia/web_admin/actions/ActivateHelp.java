package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Toggles context help for this session and returns to the last page of the trail.
 */
public final class ActivateHelp extends Action {

    /**
     * Toggles the help flag stored in the session and forwards to the path of the last page in the
     * breadcrumb trail.
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

    HttpSession http_session = request.getSession();

    // Help counts as on whenever the attribute is present, whatever its value, so each call flips
    // the state.
    if ( http_session.getAttribute("help_activated") == null ) {
      // Turn help on.
      http_session.setAttribute("help_activated",new Boolean("true"));
    }
    else {
      // Turn help off.
      http_session.removeAttribute("help_activated");
    }

    BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

    String forward = "/";

    // Only the last trail entry sets forward; with an empty trail it goes to the front page.
    for (Iterator i=trail.iterator(); i.hasNext(); ) {
      TrailEntry te = (TrailEntry) i.next();

      // Ignore all but the last entry in the trail.
      if ( ! ( i.hasNext() ) ) {
        // Skip anything before the it4me context path.
        forward = te.getURL();
        // Example: "/it4me/search.do" gives lastIndexOf 1, plus the 5 characters of "it4me" is 6,
        // leaving "/search.do".
        int start = forward.lastIndexOf("it4me");
        if (start == -1) {
          start = 0;
        }
        else {
          start+=5;
        }

        forward = forward.substring(start);
        if ((forward.equals("")) || (forward.equals(null)))
          forward="/";

        // An empty remainder was already replaced by "/", so charAt(0) always has a character to
        // read.
        if (forward.charAt(0)!='/')
          forward = "/"+forward;
      }
    }

    ActionForward newActionForward = new ActionForward( forward );

    return( newActionForward );
  }
}
