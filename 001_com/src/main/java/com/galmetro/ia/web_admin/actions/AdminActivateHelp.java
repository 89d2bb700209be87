/*
 * Flips the session's help flag in the administration pages and then shows the configured success
 * page. The flag is the presence of the help_activated attribute. If it is absent, help is off and
 * a call adds Boolean true; if it is present, help is on and a call removes it.
 */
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
 * Toggles context help for this session in the administration pages.
 */
public final class AdminActivateHelp extends Action {

    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

    HttpSession http_session = request.getSession();

    // Only presence is tested, not the stored value, so two calls in a row restore the original
    // state.
    if ( http_session.getAttribute("help_activated") == null )
      // Turn help on.
      http_session.setAttribute("help_activated",new Boolean("true"));
    else
      // Turn help off.
      http_session.removeAttribute("help_activated");

    BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

    String forward = null;

    for (Iterator i=trail.iterator(); i.hasNext(); ) {
      TrailEntry te = (TrailEntry) i.next();

      // Ignore all but the last entry in the trail.
      if ( ! ( i.hasNext() ) ) {
        // Skip anything before the "System Administration" marker.
        forward = te.getURL();
        int start = forward.lastIndexOf("System Administration");
        if ( start == -1 ) {
          start=0;
        }
        else {
          start+=5;
        }

        forward = forward.substring(start);
        if ( ( forward.equals("") ) || ( forward.equals(null) ) )
          forward="/";

        if ( forward.charAt(0)!='/' )
          forward = "/"+forward;
      }
    }

    // Returns a copy of the configured success forward rather than the shared instance.
    ActionForward newActionForward = new ActionForward( mapping.findForward("success") );

    return( newActionForward );
  }
}
