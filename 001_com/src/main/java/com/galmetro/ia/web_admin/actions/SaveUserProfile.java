/*
 * Edits an interest profile belonging to the logged-in user. The user comes from the session cache
 * or a principal lookup, and the profile is loaded by "profile_id" and rejected if it has another
 * owner. The "act" parameter chooses the edit: "subscribe" adds a category to the interests,
 * "unsubscribe" removes it, and "SaveDetails" sets the name, notes and place filter. The profile
 * is then updated, flushed and committed. Any other act value still runs that save with no change.
 * Failures set a message, and profile_id is always put on the request before forwarding to
 * "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.semantics.CategoryHDO;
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

public final class SaveUserProfile extends Action {

  private Logger log = Logger.getLogger(SaveUserProfile.class.getName());
  /**
   * Shares the "USER_OBJECT" session key with SaveUserDetails, so a user cached by either action
   * is reused by the other.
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

      RegisteredUserHDO user = getUserInfo(http_session, request, hibernate_session);
 
      // profile_id is required and must be numeric; otherwise NumberFormatException is thrown,
      // which is not caught here.
      Long profile_id = new Long(Long.parseLong(request.getParameter("profile_id")));
    
      String action_str = request.getParameter("act");
      String category_str = request.getParameter("cat");
      System.err.println("Process action :"+action_str);
      System.err.println("Top category :"+request.getParameter("top_cat"));
      System.err.println("Process category :"+category_str);
      System.err.println("Profile id :"+profile_id);
      System.err.println("Profile Name :"+request.getParameter("ProfileName"));
      System.err.println("Profile Notes :"+request.getParameter("ProfileNotes"));

      // The owner check below compares ids. A mismatch is thrown as DataHelperException so that it
      // reaches the same catch block and message as a lookup failure.
      InterestProfileHDO profile = DataHelper.lookupProfileById(hibernate_session, profile_id);
      // Only the profile's owner changes it
      if ( ! user.getId().equals(profile.getOwner().getId()) )
        throw new DataHelperException("Profile "+profile_id+" belongs to another user");

      // Action names are matched ignoring case, so "Subscribe" and "SUBSCRIBE" behave alike.
      if ( action_str.equalsIgnoreCase("subscribe") ) {
        Long category_id = new Long(Long.parseLong(category_str));
        CategoryHDO category = DataHelper.categoryById(hibernate_session,category_id);

        // The contains check keeps the interests free of duplicates: subscribing to category 12
        // twice leaves one entry.
        if (!profile.getInterests().contains(category))
          profile.getInterests().add(category);
        // The "edit_profile" view is set only for subscribe and unsubscribe; SaveDetails leaves
        // "view" unset.
        request.setAttribute("view","edit_profile");
      }
      else if ( action_str.equalsIgnoreCase("unsubscribe") ) {
        Long category_id = new Long(Long.parseLong(category_str));
        CategoryHDO category = DataHelper.categoryById(hibernate_session, category_id);

        // Removing a category that is not subscribed is a no-op, but the profile is still updated
        // and committed below.
        if (profile.getInterests().contains(category))
          profile.getInterests().remove(category);
        request.setAttribute("view","edit_profile");
      }
      else if (action_str.equalsIgnoreCase("SaveDetails")) {
        profile.setProfileName(request.getParameter("ProfileName"));
        profile.setProfileNotes(request.getParameter("ProfileNotes"));
        
        // Todo, loop through all the profile filters and sort out their values, for now restrict to place id 
        if ( request.getParameter("PlaceFilter") != null ) {
          // Only the place filter is stored, under "inode.place.identifier"; an absent PlaceFilter
          // keeps the previous value.
          profile.getFilterValues().put("inode.place.identifier", request.getParameter("PlaceFilter"));
        }
      }
  
      hibernate_session.update(profile);
      hibernate_session.flush();
      // Committed on the JDBC connection, because no Hibernate Transaction is used.
      hibernate_session.connection().commit();
    }
    catch( DataHelperException dhe ) {
      dhe.printStackTrace();
      request.setAttribute("message", "The profile was not saved: "+dhe.getMessage());
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
      request.setAttribute("message", "The profile was not saved: "+he.getMessage());
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
      request.setAttribute("message", "The profile was not saved: "+sqle.getMessage());
    }
    finally {
      try {
        hibernate_session.close();
      }
      catch ( Exception e ) {
      }
    }

    // profile_id is parsed again from the request so the result page gets it even when the save
    // failed.
    request.setAttribute("profile_id", new Long(request.getParameter("profile_id")));
    return mapping.findForward("success");
  }

  // XXX This is duplicated in lots of places - think about doing this as a macro or making a static function
  protected RegisteredUserHDO getUserInfo(HttpSession http_session, HttpServletRequest request, Session hibernate_session) throws DataHelperException {
    // Returns the session-cached user, or else looks the user up by principal name and caches it
    // under USER_OBJECT_KEY. It needs an authenticated principal only when the cache is empty.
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
