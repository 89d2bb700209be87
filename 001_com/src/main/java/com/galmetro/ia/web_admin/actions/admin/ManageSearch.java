package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class ManageSearch extends Action {
  public ActionForward execute(
	ActionMapping mapping,
	ActionForm form,
	HttpServletRequest request,
	HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    URL url = null;
    String hst = null;

    try {
      BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);

      trail.clear(); 

      String base_dir = request.getContextPath();
      String req_url = request.getRequestURL().toString();
      url = new URL(req_url); 



    if(url.getPort() != -1) {
	hst = "http://" + url.getHost() + ":" + url.getPort() + base_dir;
    } else {
	hst = "http://" + url.getHost() + base_dir;
    }

	    trail.add("System Administration", hst+"/admin/home.do");
	    trail.add("Configure Searchable Repositories", req_url);

    } catch(MalformedURLException murle) {
	// A malformed URL is only printed, and the forward is still "success".
	murle.printStackTrace();
    } finally {
    }

    return mapping.findForward("success");
  }
}
