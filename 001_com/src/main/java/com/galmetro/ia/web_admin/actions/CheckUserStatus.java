/*
 * Handles a user arriving after login. It resets the breadcrumb trail, finds the registered user
 * for the request principal and records that user's previous login date in the HTTP session. It
 * then stamps a new last-login time and, for a user with no default workspace, creates one holding
 * two interest profiles. A login event is saved, then everything is flushed and committed in one
 * Hibernate session. A first-time user is flagged to the view with the "new_user" request
 * attribute. getUserInfo caches the user in the HTTP session, so later requests skip the database
 * lookup.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.log.LoginEventRecordHDO;
import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;
import com.galmetro.ia.workspace.WorkspaceHDO;
import com.galmetro.ia.workspace.WorkspaceItemHDO;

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

public final class CheckUserStatus extends Action {

  private Logger log = Logger.getLogger(CheckUserStatus.class.getName());
  /**
   * CreateResourceDescription uses the same "USER_OBJECT" string, so a user cached by either
   * action is reused by the other.
   */
  private static final String USER_OBJECT_KEY = "USER_OBJECT";
  private static final String USER_NAME_KEY = "USER_NAME";

  public ActionForward execute( ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
    HttpSession http_session = request.getSession();
    BreadCrumbTrail trail = BreadCrumbTrail.getTrailForThisSession(http_session);
    trail.clear();
    trail.add("iNode Home", request.getContextPath());

    Session hibernate_session = null;
    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext( getServlet().getServletContext() );
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // The user may come from the HTTP session cache instead of this Hibernate session. The later
      // saveOrUpdate is what ties it back in for writing.
      RegisteredUserHDO user = getUserInfo(http_session, request, hibernate_session);
      // A login with no registered user behind it has no home to build
      if ( user == null )
        throw new DataHelperException("No registered user for "+request.getUserPrincipal().getName());
      trail.add( user.getName() + "'s Home", request.getRequestURL().toString() );

      // The previous login date tells a first time user apart from a returning user.
      Date last_login = user.getLastLogin();
      // The old value is stored before being overwritten, so the page sees the previous login,
      // which is null on a first login.
      http_session.setAttribute("LastLoginDate", last_login);

      System.err.println("prev login: "+last_login+", set last login date "+new Date(System.currentTimeMillis()));

      user.setLastLogin(new Date(System.currentTimeMillis()));

      // This stays null unless a workspace is created below, and the new-user test depends on
      // that.
      Long new_profile_id = null;

      // A user without a workspace gets a default workspace holding two interest profiles.
      if ( user.getDefaultWorkspace() == null ) {

        InterestProfileHDO user_profile = new InterestProfileHDO();
        user_profile.setOwner(user);
        user_profile.setDateCreated(new Date(System.currentTimeMillis()));
        user_profile.setProfileName("My Interests");
        user_profile.setProfileNotes("My Interests");

        InterestProfileHDO local_info_profile = new InterestProfileHDO();
        local_info_profile.setOwner(user);
        local_info_profile.setDateCreated(new Date(System.currentTimeMillis()));
        local_info_profile.setProfileName("My Local Information");
        local_info_profile.setProfileNotes("My Local Information");

        // DataHelper finds the named authority, or creates it if none exists, within the same
        // Hibernate session and transaction.
        local_info_profile.setDefaultAuthority(DataHelper.lookupOrCreateAuthorityByName(hibernate_session,"ITForMe-Local"));
        
        // set default landscape
        local_info_profile.setDefaultLandscape("CitizensInformation");

        // filter local information by the user's postcode
        local_info_profile.getFilterValues().put("inode.place.identifier", user.getPostcode());

        WorkspaceHDO workspace = new WorkspaceHDO();
        workspace.setOwner(user);

	// The links run both ways: the user points to the workspace, and each workspace item points to
	// both the workspace and its profile.
	user.setDefaultWorkspace(workspace);
        workspace.getWorkspaceContents().add(new WorkspaceItemHDO(workspace, user_profile));
        workspace.getWorkspaceContents().add(new WorkspaceItemHDO(workspace, local_info_profile));

        // save returns the generated identifier. Only the first profile's id is kept, because it
        // serves only as a marker that the workspace was created.
        new_profile_id = (Long) hibernate_session.save(user_profile);
        hibernate_session.save(local_info_profile);
        hibernate_session.save(workspace);
      }

      // The event records the principal name and the HTTP session id of this login.
      LoginEventRecordHDO evt = new LoginEventRecordHDO(request.getUserPrincipal().getName(),http_session.getId());
      hibernate_session.save(evt);

      // Update the user and flush the session to the DB.
      hibernate_session.saveOrUpdate(user);
      hibernate_session.flush();
      // Nothing above reaches the database permanently until this commit on the JDBC connection. A
      // failure earlier leaves the whole login update uncommitted.
      hibernate_session.connection().commit();

      // A user with no previous login and no workspace gets the flag. A user whose last login is
      // set, or who already had a workspace, does not.
      if ( ( last_login == null ) && ( new_profile_id != null ) ) {
        // This is a new user
        request.setAttribute("new_user", "true");
      }
    }
    catch ( DataHelperException dhe ) {
      // This includes the missing-user case thrown above. The trace is printed, nothing is
      // committed, and the request still forwards to "success".
      dhe.printStackTrace();
    } 
    catch ( net.sf.hibernate.HibernateException e ) {
      e.printStackTrace();
    } 
    catch ( java.sql.SQLException sqle ) {
      sqle.printStackTrace();
    }
    finally {
      try { hibernate_session.close(); } catch ( Exception e ) { }

    }

    return (mapping.findForward("success"));
  }

  /**
   * Returns the user cached in the HTTP session. If none is cached, it looks the user up by
   * principal name. The user object and its name are cached only when found; a null result leaves
   * the cache empty so the next request tries again.
   */
  protected RegisteredUserHDO getUserInfo(HttpSession http_session, HttpServletRequest request, Session hibernate_session) throws DataHelperException {
    RegisteredUserHDO retval = (RegisteredUserHDO) http_session.getAttribute(USER_OBJECT_KEY);
    if ( retval == null ) {
      System.err.println("Need to look up user : "+request.getUserPrincipal().getName());
      // This is the first that we have looked up the user, we need to fetch the user object
      retval = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
      if ( retval != null ) {
        http_session.setAttribute(USER_OBJECT_KEY, retval);
        http_session.setAttribute(USER_NAME_KEY, retval.getName());
      }
      else {
        System.err.println("NO USER DATA FOR "+request.getUserPrincipal().getName());
      }
    }
    return retval;
  }
}
