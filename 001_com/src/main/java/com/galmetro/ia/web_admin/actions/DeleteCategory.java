/*
 * Handles a Struts request that deletes the category named by the "cat" request parameter from the
 * store behind the "INodeSessionFactory" Hibernate session factory. execute opens its own session
 * and loads the category through DataHelper. It then empties the category's link and resource
 * sets, removes it from each interest profile that lists it, deletes it, flushes, and commits on
 * the session's JDBC connection. SQL, Hibernate and DataHelper failures switch the forward to
 * "fail" and set a "message" request attribute, and the finally block closes whatever session was
 * opened.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class DeleteCategory extends Action
{
  private Logger log = Logger.getLogger(DeleteCategory.class.getName());
  /**
   * Hibernate query that returns each profile once (because of distinct) whose interests include a
   * category with the given id; its single ? is bound to a Long in execute.
   */
  private static final String PROFILE_OQL = "select distinct p from com.galmetro.ia.profile.InterestProfileHDO p left outer join p.interests as i where i.id = ?";

  public ActionForward execute(
                               ActionMapping mapping, 
                               ActionForm form, 
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.getSession();
    String result_code = "success";
    Session hibernate_session = null;


    System.out.println("***** Entering try");
    try
    {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // A missing or non-numeric "cat" makes parseLong throw NumberFormatException, which none of
      // the catches below handles; the finally block still closes the session.
      Long category_id = new Long(Long.parseLong(request.getParameter("cat")));
      CategoryHDO category = DataHelper.categoryById(hibernate_session, category_id);

      // Remove category from any links
      Set from_cats = category.getLinksFromThisCategory();
      Set to_cats = category.getLinksToThisCategory();
      from_cats.clear();
      // Emptying the links in both directions, and the resources set below, detaches the category
      // from those relations before it is deleted.
      to_cats.clear();

      Set resources = category.getResources();
      resources.clear();

      // Make sure to delete category from any selected profile interests
      Type[] types = { TypeFactory.basic("java.lang.Long") };
      Object[] values = { category_id };

      // Session.find binds values to types by position, so one Long value and one Long type match
      // the one ? in PROFILE_OQL.
      List matching_profiles = hibernate_session.find(PROFILE_OQL, values, types);
      for (Iterator i = matching_profiles.iterator(); i.hasNext();)
      {
        InterestProfileHDO profile = (InterestProfileHDO) i.next();
        // Set.remove matches by the category's equals; each profile is then updated so that the
        // flush writes its reduced interests.
        profile.getInterests().remove(category);
        hibernate_session.update(profile);
      }

      hibernate_session.update(category);
      hibernate_session.delete(category);
      hibernate_session.flush();
      // No Hibernate Transaction is begun here, so the changes written by flush are committed
      // directly on the session's JDBC connection.
      hibernate_session.connection().commit();
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
      // All three catches act alike: they print the trace, choose the "fail" forward and pass the
      // exception text to the view as "message".
      result_code = "fail";
      request.setAttribute("message", "The category was not deleted: "+sqle.getMessage());
    }
    catch (HibernateException he)
    {
      he.printStackTrace();
      result_code = "fail";
      request.setAttribute("message", "The category was not deleted: "+he.getMessage());
    }
    catch (DataHelperException dhe)
    {
      dhe.printStackTrace();
      result_code = "fail";
      request.setAttribute("message", "The category was not deleted: "+dhe.getMessage());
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
}
