/*
 * Creates a new interest profile, with a default name and notes, for the logged-in user and passes
 * its generated id to the view. execute opens a Hibernate session, resolves the user through
 * getUserInfo, saves and flushes the profile, and commits on the session's JDBC connection. The
 * new id goes in the "profile_id" request attribute. getUserInfo caches the user in the HTTP
 * session so later requests skip the database lookup. Any of the three caught failures sets a
 * "message" attribute instead, and all paths forward to "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.Date;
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

public final class NewUserProfile extends Action
{
  private Logger log =  Logger.getLogger(SaveUserProfile.class.getName());
  /**
   * HTTP session key under which the looked-up user object is cached between requests.
   */
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession            http_session = request.getSession(); 
    Session                hibernate_session= null;

    try
    {
      WebApplicationContext   ctx   = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory          factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // Must run before the profile is built, since the profile needs the user as its owner.
      RegisteredUserHDO user = getUserInfo(http_session,request,hibernate_session);

      // Create a new profile owned by this user.
      InterestProfileHDO new_profile = new InterestProfileHDO();
      new_profile.setOwner(user);
      // The creation time is the current clock time in milliseconds.
      new_profile.setDateCreated(new Date(System.currentTimeMillis()));
      new_profile.setProfileName("New Profile");
      new_profile.setProfileNotes("Additional Notes");

      // save returns the generated identifier; casting it to Long requires the profile mapping to
      // produce Long ids.
      Long new_profile_id = (Long) hibernate_session.save(new_profile);

      // flush sends the pending insert over the connection first, so the commit that follows makes
      // it permanent; committing before the flush would leave the profile unstored.
      hibernate_session.flush();
      // The commit goes straight to the JDBC connection, which is why SQLException has to be
      // caught below.
      hibernate_session.connection().commit();
      // The page gets the new profile once it is stored
      request.setAttribute("profile_id", new_profile_id);
    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
      // The failure reason is passed to the page as text, and profile_id is left unset.
      request.setAttribute("message", "The profile was not made: "+dhe.getMessage());
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
      request.setAttribute("message", "The profile was not made: "+he.getMessage());
    }
    catch ( SQLException sqle )
    {
      sqle.printStackTrace();
      request.setAttribute("message", "The profile was not made: "+sqle.getMessage());
    }
    finally
    {
      try
      {
        // The session is closed on every path; exceptions from close are ignored.
        hibernate_session.close();
      }
      catch ( Exception e ) { }
    }
    return mapping.findForward("success");
  }

  /**
   * Returns the user cached in the HTTP session or, on the first call, looks them up by login name
   * and caches the result. Protected, so a subclass can replace how the user is found.
   */
  protected RegisteredUserHDO getUserInfo(HttpSession http_session,
                                        HttpServletRequest request,
                                        Session hibernate_session) throws DataHelperException
  {
    RegisteredUserHDO retval = (RegisteredUserHDO)http_session.getAttribute(USER_OBJECT_KEY);
    if ( retval == null )
    {
      // Needs an authenticated request, because getUserPrincipal() is used here without a null
      // check.
      System.err.println("Need to look up user : "+request.getUserPrincipal().getName());
      retval = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
      http_session.setAttribute(USER_OBJECT_KEY, retval);
    }
    return retval;
  }

}
