package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.core.service.CodbifConfig;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This action is used to build a simple "Home" bread crumb trail, ie one of the form "Home", then some link
 * then some link...
 *
 */
public class ManageOAIFeedsBctAction extends Action {
  private static Log log = LogFactory.getLog(ManageOAIFeedsBctAction.class);

  /**
   * Rebuilds the trail as "System Administration" followed by "Manage OAI Feeds". The forward is
   * always "success". A malformed request URL is only printed, leaving the trail empty.
   */
  public ActionForward execute(ActionMapping mapping, ActionForm form, 
			       HttpServletRequest request, HttpServletResponse response)
    throws Exception {

    HttpSession http_session = request.getSession();
    WebApplicationContext ctx = 
      WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

    // Both lookups are outside the try, so a missing root context or a missing "CODBIF-Config"
    // bean propagates out of execute.
    CodbifConfig codbif_config = (CodbifConfig) ctx.getBean("CODBIF-Config");

    String result = "success";

    try {
      // Set the clickpath to be this resource
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

      // Wipe any clickpath that is currently part of this session
      trail.clear();

      // Get hold of our URL
      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      URL url = new URL(req_url);
      String hst = null;

      if ( url.getPort() != -1 )
        hst = "http://"+url.getHost()+":"+url.getPort()+base_dir;
      else
        hst = "http://"+url.getHost()+base_dir;

      trail.add("System Administration",hst+"/admin/home.do");
      // The link is the request URL without its query string.
      trail.add("Manage OAI Feeds",req_url);
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
    }
    finally {
    }

    return mapping.findForward(result);
  }
}
