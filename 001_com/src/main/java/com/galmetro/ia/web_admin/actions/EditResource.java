/*
 * Starts the editing of a stored resource. execute loads the object named by the "class" and "id"
 * parameters through DataHelper.genericObjectById and picks a JSP edit template from the object's
 * resource type. It then wraps the session, template and object in an EditRecordController. The
 * controller is stored in the HTTP session under its own id and exposed as the "controller"
 * request attribute. Hibernate and DataHelper failures are only printed, and the forward is
 * "success" whenever execute returns normally.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.controllers.EditRecordController;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.MutableResourceHDO;
import com.galmetro.ia.resources.StaticResourceHDO;
import com.galmetro.ia.resources.VolatileResourceHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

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

public final class EditResource extends Action
{
  private Logger log = Logger.getLogger(AddResourceAction.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession session = request.getSession();
    String class_of_resource = request.getParameter("class");
    String id_of_resource = request.getParameter("id");
    EditRecordController erc = null;
    String result_code = "success";
    Session hibernate_session = null;

    try
    {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();


      Object resource = DataHelper.genericObjectById(hibernate_session, class_of_resource,id_of_resource);
      String view = null;
      if ( resource != null )
      {
        // This check only sets a fallback template. The if/else chain that follows replaces it for
        // volatile, mutable or static resources, testing VolatileResourceHDO first, so an object
        // of several of these types gets the volatile template. An object of none of these types
        // leaves view null.
        if ( resource instanceof GenericResourceHDO )
        {
          view = "/WEB-INF/jsp/tiles/entity_templates/generic_resource/resource_edit.jsp";
        }

        if ( resource instanceof VolatileResourceHDO )
        {
          view = "/WEB-INF/jsp/tiles/entity_templates/volatile_resource/resource_edit.jsp";
        }
        else if ( resource instanceof MutableResourceHDO )
        {
          view = "/WEB-INF/jsp/tiles/entity_templates/mutable_resource/resource_edit.jsp";
        }
        else if ( resource instanceof StaticResourceHDO )
        {
          view = "/WEB-INF/jsp/tiles/entity_templates/static_resource/resource_edit.jsp";
        }
        // The controller keeps the hibernate session open for the edit
        erc = new EditRecordController( hibernate_session, true, view, resource );
        // The controller is keyed by its own id in the HTTP session, which outlives this request.
        session.setAttribute(erc.getId(),erc);
        request.setAttribute("controller",erc);
      }
      else
      {
        // With no object found, no controller takes ownership of the session, so it is closed
        // here; the RuntimeException then escapes execute uncaught.
        hibernate_session.close();
        throw new RuntimeException("Problem editing record");
      }
    }
    catch (HibernateException he)
    {
      he.printStackTrace();
    }
    catch (DataHelperException dhe)
    {
      dhe.printStackTrace();
    }
    return mapping.findForward(result_code);
  }
}
