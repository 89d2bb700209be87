/*
 * The trail is cleared and refilled before the user list is read in a Hibernate session opened for
 * this request from the "INodeSessionFactory" bean. The finally block closes that session. Only a
 * malformed request URL is caught here. Hibernate errors leave execute through its throws clause.
 */
package com.galmetro.ia.web_admin.actions.admin;

import com.galmetro.codbif.core.service.CodbifConfig;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;

import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Action for the Manage Users page. It rebuilds the session breadcrumb trail as admin home
 * followed by this page, and lists the users.
 */
public class ManageUsersBctAction extends Action {

	private static Log log = LogFactory.getLog(ManageUsersBctAction.class);

	/** (non-Javadoc)
	* @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping, org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	*/
	public ActionForward execute (
	    ActionMapping mapping,
	    ActionForm form,
	    HttpServletRequest request,
	    HttpServletResponse response) throws Exception {

		HttpSession http_session = request.getSession();
  	  	URL url = null;
    	String hst = null;
		Session sess = null;
	
		// getRequiredWebApplicationContext throws IllegalStateException when no root Spring
		// context is registered with the servlet context, so the action cannot run without one.
		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    	CodbifConfig codbif_config = (CodbifConfig) ctx.getBean("CODBIF-Config");
		
		String result = "success";
		 
    	try {
			BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
      
			trail.clear(); 

			String base_dir = request.getContextPath();
			String req_url = request.getRequestURL().toString();
			// The URL is parsed so its host and port can form the home link. getPort() is -1 when
			// none is given, and then the port is left out.
			url = new URL(req_url); 

			/*
			* Breadcrumb adding
			*/
			if(url.getPort() != -1) {
				hst = "http://" + url.getHost() + ":" + url.getPort() + base_dir;
			} else {
				hst = "http://" + url.getHost() + base_dir;
			}

			trail.add("System Administration", hst+"/admin/home.do");
			trail.add("Manage Users", req_url);

			// The page lists the users with their status
			sess = ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
			// The HQL query returns the users sorted by name. A HibernateException from it is not
			// caught here and leaves execute after the finally block closes the session.
			request.setAttribute("users", sess.find("from u in class com.galmetro.ia.identity.RegisteredUserHDO order by u.name"));
    	} catch(MalformedURLException murle) {
			murle.printStackTrace();
    	} finally {
			if(sess != null) {
				sess.close();
			}
    	}
        return mapping.findForward(result);
    }
    
}
