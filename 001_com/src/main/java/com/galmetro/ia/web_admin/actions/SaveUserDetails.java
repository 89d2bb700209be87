/*
 * Updates the logged-in user's name, postcode, primary email and active stylesheet from the
 * "user_name", "postcode", "email" and "skin_css" parameters. getUserInfo supplies the user, from
 * the HTTP session cache if present or else by a lookup on the request principal. The user is then
 * saved or updated, flushed and committed. Any caught failure puts a "Your details were not saved"
 * message on the request, and the request always forwards to "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class SaveUserDetails extends Action {

  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());
  /**
   * The same "USER_OBJECT" key is used by SaveUserProfile, so both actions read and fill one
   * cached user object per HTTP session.
   */
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    Session hibernate_session = null;

    try {
      WebApplicationContext ctx =
        WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // The user may be a cached object loaded by an earlier Hibernate session; saveOrUpdate
      // attaches it to this session whether it is new or detached.
      RegisteredUserHDO user = getUserInfo(http_session, request, hibernate_session);
      user.setName(request.getParameter("user_name"));
      user.setPostcode(request.getParameter("postcode"));
      user.setPrimaryEmail(request.getParameter("email"));
      user.setActiveCSS(request.getParameter("skin_css"));

      hibernate_session.saveOrUpdate(user);
      hibernate_session.flush();
      hibernate_session.connection().commit();
    }
    catch( DataHelperException dhe ) {
      dhe.printStackTrace();
      // The message attribute carries the exception text to the result page, while the forward is
      // still "success".
      request.setAttribute("message", "Your details were not saved: "+dhe.getMessage());
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
      request.setAttribute("message", "Your details were not saved: "+he.getMessage());
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
      request.setAttribute("message", "Your details were not saved: "+sqle.getMessage());
    }
    finally {
      try {
        hibernate_session.close();
      }
      catch ( Exception e ) {
      }
    }

    return mapping.findForward("success");
  }

  // XXX This is duplicated in lots of places - think about doing this as a macro or making a static function
  protected RegisteredUserHDO getUserInfo(HttpSession http_session, HttpServletRequest request, Session hibernate_session) throws DataHelperException {
    // Returns the user cached in the HTTP session. Otherwise it looks the user up by the
    // principal's name and caches the result, so later requests skip the query. An authenticated
    // principal is required only on that first lookup.
    RegisteredUserHDO retval = null;

    retval = (RegisteredUserHDO) http_session.getAttribute(USER_OBJECT_KEY);

    if ( retval == null ) {
      System.err.println("Need to look up user : "+request.getUserPrincipal().getName());
      retval = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
      http_session.setAttribute(USER_OBJECT_KEY, retval);
    }

    return retval;
  }
}
