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

/**
 * Action for the Z39.50 repositories page. It builds a three-level trail: admin home, searchable
 * repositories, then this page.
 */
public final class Manage_Z3950_rep extends Action {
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



    // The port is included only when the URL states one; getPort() returns -1 otherwise.
    if(url.getPort() != -1) {
      hst = "http://" + url.getHost() + ":" + url.getPort() + base_dir;
    } else {
      hst = "http://" + url.getHost() + base_dir;
    }

	    trail.add("System Administration", hst+"/admin/home.do");
	    trail.add("Configure Searchable Repositories", hst+"/admin/manageSearch.do");
	    // This has the same parents as Manage_Z3950 but its own last label.
	    trail.add("Configure Z39.50 Repositories", req_url);

    } catch(MalformedURLException murle) {
	murle.printStackTrace();
    } finally {
    }

    return mapping.findForward("success");
  }
}
