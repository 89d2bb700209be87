/*
 * Records the user's brand choice by storing the "brand" request parameter in the HTTP session
 * under ChannelFactorySet.FACTORY_SELECTOR_KEY, then forwards to "success". A missing parameter
 * clears the attribute, since setAttribute with a null value acts like removeAttribute.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.web_admin.util.ChannelFactorySet;

import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SelectBrand extends Action {

  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    http_session.setAttribute( ChannelFactorySet.FACTORY_SELECTOR_KEY, request.getParameter("brand"));

    return mapping.findForward("success");
  }
}
