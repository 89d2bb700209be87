/*
 * Logs a user out by invalidating the current HTTP session, if there is one, then forwards to
 * "success". Passing false to getSession keeps a visitor who has no session from getting one
 * created just to be discarded.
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

public final class LogoutAction extends Action
{
  private Logger log =  Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession http_session= request.getSession(false);
    if ( http_session != null )
    {
      // Invalidation drops every session attribute, including the user object that NewUserProfile
      // caches under "USER_OBJECT".
      http_session.invalidate();
    }
    return mapping.findForward("success");
  }
}
