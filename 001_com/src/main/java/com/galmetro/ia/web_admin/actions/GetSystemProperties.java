/*
 * Reads the deployment properties file under WEB-INF into a Properties object and exposes it to
 * the view as the "SystemProperties" request attribute. The file path is resolved through the
 * servlet context's real-path mapping. On an I/O failure the stack trace is printed and an empty
 * Properties is passed on, and the forward is "success" either way.
 */
package com.galmetro.ia.web_admin.actions;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class GetSystemProperties extends Action
{
  private Logger log =  Logger.getLogger(GetSystemProperties.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    String                 result      = "success";
    // Makes sure an HTTP session exists for this request, creating one if needed.
    request.getSession();
    Properties             props       = new Properties();

    // Load the deployment properties...
    try
    {
      // getRealPath maps the web-app-relative path to a file system path so it can be opened as a
      // plain file.
      String path = this.getServlet().getServletContext().getRealPath("/WEB-INF/deployment.properties");
        InputStream is = new FileInputStream(path);
	props.load(is);
    }
    catch ( IOException ioe )
    {
      ioe.printStackTrace();
    }

    // Prints the whole property set to standard error.
    System.err.println("System props: "+props);

    request.setAttribute("SystemProperties", props);
    return mapping.findForward(result);
  }

}
