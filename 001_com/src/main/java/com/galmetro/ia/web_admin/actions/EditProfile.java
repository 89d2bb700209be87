/*
 * Prepares the profile editing view: it parses "profile_id" into a Long request attribute and sets
 * "view" to "edit_profile" before forwarding to "success"; a missing or non-numeric id throws
 * NumberFormatException.
 */
package com.galmetro.ia.web_admin.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class EditProfile extends Action
{
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.setAttribute("profile_id", new Long(Long.parseLong(request.getParameter("profile_id"))));
    request.setAttribute("view", "edit_profile");
    return mapping.findForward("success");
  }
}
