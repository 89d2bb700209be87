/*
 * Checks whether a resource with the submitted url already exists before one is added. If it does,
 * the user goes to that resource's page; otherwise the user continues to the add page. The url is
 * put back into the request so the next page can show it.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;
import com.galmetro.ia.web_admin.form_beans.AddResourceFormBean;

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

/**
 * Checks whether a resource with the given url is already held before it is added.
 */
public final class AddResourceAction extends Action {

  private Logger log = Logger
      .getLogger(AddResourceAction.class.getName());

  public ActionForward execute(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  {
    String result = "success";

    String url = request.getParameter("url");

    AddResourceFormBean sfb = (AddResourceFormBean) form;

    Session hibernate_session = null;

    String res_class = null;
    Long res_id = null;

    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx
          .getBean("INodeSessionFactory");

      hibernate_session = factory.openSession();

      // Check the data store to see whether the resource is already there.
      ResourceHDO res = DataHelper.lookupResourceByIdentity(hibernate_session,url);

      // A match switches the forward to duplicate and keeps the resource's id and runtime class
      // name for the link.
      if ( res != null ) {
        result = "duplicate";
        res_id = res.getId();
        res_class = res.getClass().getName();
      }
    }
    catch (HibernateException he)
    {
      he.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    finally
    {
      // Close errors are ignored, including the one raised on a null session when opening failed.
      try { hibernate_session.close(); } catch ( Exception e ) {}
    }

    // Record the url so we can repopulate the page.
    if (url != null)
      request.setAttribute("url", url);

    if (result.equals("duplicate")) {
      ActionForward actionForward = mapping.findForward("duplicate");
      ActionForward newActionForward = new ActionForward( actionForward );
      // Builds a copy so the configured forward keeps its path. With id 42 the path gains
      // "?oid=<class name>:42&sf=INodeSessionFactory&bct=add".
      newActionForward.setPath(actionForward.getPath()+"?oid="+res_class+":"+res_id+"&sf=INodeSessionFactory&bct=add");

      return ( newActionForward );
    }

    // Here result is always success.
    return mapping.findForward(result);
  }
}
