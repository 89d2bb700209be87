/*
 * Triggers an immediate run of a harvest task on a remote service. execute parses the task id from
 * the "id" parameter, gets a HarvestService through the "HarvestService" TRMIServiceClient bean,
 * and calls runNow with that id and a null second argument. RMI lookup and remote failures are
 * logged as warnings, and the forward is "success" in every path that returns.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.harvest.HarvestService;
import com.galmetro.ia.util.TRMIServiceClient;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ExecuteSyncTask extends Action
{
  public static Log log = LogFactory.getLog(ExecuteSyncTask.class);

  public ActionForward execute(
                               ActionMapping mapping, 
                               ActionForm form, 
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    String result_code = "success";

    try
    {
      // Parsing sits inside the try, but NumberFormatException is not among the caught types, so a
      // missing or non-numeric id escapes execute.
      long task_id = Long.parseLong(request.getParameter("id"));

      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
      TRMIServiceClient sc = (TRMIServiceClient) ctx.getBean("HarvestService");

      HarvestService harvest_service = (HarvestService) sc.getInstance();
      harvest_service.runNow(task_id , null);

      System.err.println("All done");
    }
    catch ( NotBoundException nbe)
    {
      log.warn("Problem",nbe);
    }
    catch ( RemoteException re)
    {
      log.warn("Problem",re);
    }
    catch ( MalformedURLException murle)
    {
      log.warn("Problem",murle);
    }
    return mapping.findForward(result_code);
  }
}
