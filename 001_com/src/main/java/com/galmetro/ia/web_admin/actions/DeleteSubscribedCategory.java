/*
 * Removes one category from an interest profile on behalf of the logged-in user. execute opens a
 * Hibernate session and resolves the user through getUserInfo, which caches the user object in the
 * HTTP session. It loads the profile named by "profile_id", refuses if that profile has a
 * different owner, then drops the category named by "cat" from the profile's interests, flushes
 * and commits. Failures print their stack trace and set a "message" request attribute, and the
 * forward is "success" in every path that returns.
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

public final class DeleteSubscribedCategory extends Action
{
  private Logger log = Logger.getLogger(DeleteResource.class.getName());
  /**
   * HTTP session key under which getUserInfo caches the RegisteredUserHDO, so later requests in
   * the same session skip the database lookup.
   */
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession session = request.getSession();
    String result_code = "success";
    Session hibernate_session = null;

    System.out.println("***** Entering try");
    try
    {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      System.out.println("***** Getting user");
      // Must come after the session is opened, because a cache miss in getUserInfo queries through
      // it.
      RegisteredUserHDO user = getUserInfo(session, request, hibernate_session);

      Long profile_id = new Long(Long.parseLong(request.getParameter("profile_id")));
      String category_str = request.getParameter("cat");

      InterestProfileHDO profile = DataHelper.lookupProfileById(hibernate_session, profile_id);
      // Only the profile's owner changes it
      if (!user.getId().equals(profile.getOwner().getId()))
      {
        // Ids are compared with equals, so a user object cached during an earlier request still
        // matches the owner loaded in this session; a mismatch jumps to the DataHelperException
        // catch, skipping the update and the commit.
        throw new DataHelperException("Profile "+profile_id+" belongs to another user");
      }
      Long category_id = new Long(Long.parseLong(category_str));
      System.out.println("***** category_id: " + category_id);
      System.out.println("***** profile_id: " + profile_id);
      CategoryHDO category = DataHelper.categoryById(hibernate_session, category_id);

      // The contains check makes removal a no-op when the profile lacks the category; the update,
      // flush and commit below run in both cases.
      if (profile.getInterests().contains(category))
      {
        System.out.println("Deleting category (id: " + category_id + ") from interest profile (id: " + profile_id + ")");
        boolean remove_result = profile.getInterests().remove(category);
        System.out.println("***** remove_result: " + remove_result);
      }
      hibernate_session.update(profile);
      hibernate_session.flush();
      hibernate_session.connection().commit();
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
      request.setAttribute("message", "The category was not taken out of the profile: "+sqle.getMessage());
    }
    catch (HibernateException he)
    {
      he.printStackTrace();
      request.setAttribute("message", "The category was not taken out of the profile: "+he.getMessage());
    }
    catch (DataHelperException dhe)
    {
      dhe.printStackTrace();
      request.setAttribute("message", "The category was not taken out of the profile: "+dhe.getMessage());
    }
    finally
    {
      if (hibernate_session!=null)
      {
        try
        {
          hibernate_session.close();
        }
        catch (Exception ce)
        {
        }
      }
    }
    return mapping.findForward(result_code);
  }

  /**
   * Returns the cached USER_OBJECT if present; otherwise it looks the user up by the container's
   * principal name and caches the result. On a cache miss the request must be authenticated,
   * because getUserPrincipal() is dereferenced without a null check.
   */
  protected RegisteredUserHDO getUserInfo(HttpSession http_session, HttpServletRequest request, Session hibernate_session)
    throws DataHelperException
  {
    RegisteredUserHDO retval = (RegisteredUserHDO) http_session.getAttribute(USER_OBJECT_KEY);
    if (retval==null)
    {
      System.err.println("Need to look up user : "+request.getUserPrincipal().getName());
      retval = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
      http_session.setAttribute(USER_OBJECT_KEY, retval);
    }

    return retval;
  }
}
