/*
 * Loads every collection-info type record that has at least one collection and hands that list to
 * the view. The Struts action gets the Hibernate session factory bean from the Spring web context
 * and opens a session. It runs one query, closes the session, and stores the result under the
 * "landscapes" request attribute before forwarding to "success". If the query throws, the list
 * stays empty and the page is still forwarded to.
 */
package com.galmetro.ia.web_admin.actions;

import java.util.ArrayList;
import java.util.List;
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

public final class GenSearchInputPanel extends Action
{
  private Logger log =  Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.getSession();
    Session                hibernate_session= null;
    // Starts as an empty list so the view gets a non-null attribute even when the query fails.
    List                   landscapes       = new ArrayList();

    try
    {
      WebApplicationContext   ctx   = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory          factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // The "collections.size > 0" condition keeps only types that have one or more collections
      // attached.
      landscapes = hibernate_session.find("from a in class org.dallanex.ServiceDirectory.CollectionInfoTypeDBO where a.collections.size > 0");
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
    finally
    {
      try
      {
        // Closing in finally releases the session on both the normal and the failing path; any
        // exception from close is ignored so it cannot replace the forward.
        hibernate_session.close();
      }
      catch ( Exception e )
      {
      }
    }

    request.setAttribute("landscapes",landscapes);

    return mapping.findForward("success");
  }

}  // end GenSearchInputPanel
