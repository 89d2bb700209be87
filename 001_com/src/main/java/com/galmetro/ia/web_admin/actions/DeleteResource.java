/*
 * Handles a Struts request that deletes the resource whose id comes from the "id" parameter, on a
 * Hibernate session freshly opened from the "INodeSessionFactory" bean. The removal itself is
 * delegated to DataHelper.deleteResource. After the helper returns, the session is flushed, its
 * JDBC connection committed and the session closed. Any SQL, Hibernate or DataHelper failure
 * yields the "fail" forward with a "message" request attribute.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class DeleteResource extends Action
{
  private Logger log = Logger.getLogger(DeleteResource.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.getSession();
    // The id is passed on as the raw string, so parsing it and finding the resource are left to
    // DataHelper.
    String id_of_resource = request.getParameter("id");
    String result_code = "success";
    Session hibernate_session = null;

    try
    {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      DataHelper.deleteResource(hibernate_session, id_of_resource);
      hibernate_session.flush();
      hibernate_session.connection().commit();
      hibernate_session.close();
      // Nulling the reference after a successful close keeps the finally block from closing the
      // session a second time; on any exception the reference stays set and finally closes it.
      hibernate_session = null;
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
      result_code = "fail";
      request.setAttribute("message", "The resource was not deleted: "+sqle.getMessage());
    }
    catch (HibernateException he)
    {
      he.printStackTrace();
      result_code = "fail";
      request.setAttribute("message", "The resource was not deleted: "+he.getMessage());
    }
    catch (DataHelperException dhe)
    {
      dhe.printStackTrace();
      result_code = "fail";
      request.setAttribute("message", "The resource was not deleted: "+dhe.getMessage());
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
