/*
 * Creates a resource record from the url parameter. The URL serves as both locator and identity
 * string, the date added is now, and the contributor is the current user's primary organisation.
 * The "ResourceSummariser" bean analyses the URL, using the default_term_authority parameter (or
 * "generic" if absent), and supplies the title and description. The resource is then saved and
 * committed. On success the request goes to the "success" forward with a query naming the new
 * object, and otherwise to the plain forward named by result. The user lookup shares the
 * "USER_OBJECT" session cache with CheckUserStatus.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.content_analysis.ResourceInformation;
import com.galmetro.ia.content_analysis.StreamAnalyser;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.util.Date;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class CreateResourceDescription extends Action {
  
  private Logger log = Logger.getLogger(AddResourceAction.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) {
    String url = request.getParameter("url");
    HttpSession session = request.getSession();

    String result = "success";

    Session hibernate_session = null;
    Object res_id = null;
    GenericResourceHDO new_resource = null;

    String default_term_authority = request.getParameter("default_term_authority");
    if ( default_term_authority == null )
      default_term_authority = "generic";

    try {
      // Try to acquire a hibernate session
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext( getServlet().getServletContext() );
      StreamAnalyser sa = (StreamAnalyser) ctx.getBean("ResourceSummariser");
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      new_resource = new GenericResourceHDO();

      // Populate and save the resource information
      ResourceHDO base_resource = new_resource;
      base_resource.setURL(url);
      base_resource.setIdentityString(url);
      base_resource.setDateAdded(new Date(System.currentTimeMillis()));

      RegisteredUserHDO user_info = getUserInfo(session, request, hibernate_session);
      // A login with no registered user behind it leaves the resource without a contributor
      base_resource.setContributor(user_info == null ? null : user_info.getPrimaryOrganisation());
      
      // Analysis, URL and SQL failures are caught here and only printed, so result stays
      // "success". Because res_id stays null in those cases, the plain forward is used instead of
      // the redirect with an object id.
      try {
        // Attempt to summarise
        ResourceInformation ri = sa.analyse(new java.net.URL(url), new java.util.ArrayList(), default_term_authority);
        base_resource.setTitle(ri.getTitle());
        base_resource.setDescription(ri.getDescription());

        // Saving happens only after a successful analysis, so a page that cannot be summarised is
        // never persisted.
        res_id = hibernate_session.save(base_resource);
        hibernate_session.flush();
        hibernate_session.connection().commit();
      }
      catch ( com.galmetro.ia.content_analysis.ContentAnalysisException cae ) {
        cae.printStackTrace();
      }
      catch ( java.net.MalformedURLException murle ) {
        murle.printStackTrace();
      }
      catch ( java.sql.SQLException sqle ) {
        sqle.printStackTrace();
      }

      // Make the resource available to the view.
      request.setAttribute("codbif_object", base_resource);
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
      // Only user-lookup and Hibernate failures outside the inner block switch the forward to
      // "error".
      result = "error";
    }
    catch ( net.sf.hibernate.HibernateException he ) {
      he.printStackTrace();
      result = "error";
    }
    finally {
      try { hibernate_session.close(); } catch ( Exception e ) { }
    }

    // The id redirect needs all three conditions: no outer failure, a saved identifier, and a
    // constructed resource.
    if ( result.equals("success") && ( res_id != null ) && ( new_resource != null ) ) {

      ActionForward actionForward = mapping.findForward("success");
      // Copying the configured forward means the path change affects only this response, not the
      // mapping's shared forward.
      ActionForward newActionForward = new ActionForward(actionForward);
      // With id 57 the path gains "?oid=", the fully qualified class name of GenericResourceHDO,
      // ":57", then "&sf=INodeSessionFactory&bct=add".
      String new_path = actionForward.getPath()+"?oid="+new_resource.getClass().getName()+":"+res_id+"&sf=INodeSessionFactory&bct=add";
      newActionForward.setPath(new_path);
      return( newActionForward );
    }
    else {
      return(mapping.findForward( result ));
    }
  }

  /**
   * Unlike the CheckUserStatus version, this one sets USER_OBJECT even when the lookup returns
   * null, and never sets USER_NAME. Under the servlet API a null value removes the attribute, so a
   * missing user is looked up again on the next call.
   */
  protected RegisteredUserHDO getUserInfo(HttpSession http_session, HttpServletRequest request, Session hibernate_session) throws DataHelperException {
    RegisteredUserHDO retval = (RegisteredUserHDO) http_session.getAttribute(USER_OBJECT_KEY);
    if ( retval == null ) {
      System.err.println("Need to look up user : "+request.getUserPrincipal().getName());
      // This is the first that we have looked up the user, we need to fetch the user object
      retval = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
      http_session.setAttribute(USER_OBJECT_KEY, retval);
    }
    return retval;
  }
}
