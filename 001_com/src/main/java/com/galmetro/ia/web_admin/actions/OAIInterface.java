/*
 * Dispatches OAI-PMH requests to views by their "verb" parameter, after working out a database
 * name from the request path. The name goes in the "dbname" request attribute. The verb chooses
 * one of the forwards identify, get, listIdentifiers, listRecords, listMetadataFormats, listSets
 * or error, and a missing verb is treated as Identify.
 */
package com.galmetro.ia.web_admin.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class OAIInterface extends Action
{
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.getSession();
    // Only checks that a Spring web context is present; getRequiredWebApplicationContext throws
    // IllegalStateException when there is none.
    WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

    // The database name is the last path segment, less its 6-character suffix
    String dbname = request.getRequestURI().substring(request.getRequestURI().lastIndexOf('/')+1,request.getRequestURI().length()-6);
    // For a URI ending in "/library123456", the text after the last slash is "library123456" and
    // dropping its last 6 characters leaves "library".
    System.err.println("OAI dbname: "+dbname);
    request.setAttribute("dbname",dbname);

    String result_code = "success";
    String verb = request.getParameter("verb");
    // Verbs are compared case-insensitively; a null verb and "Identify" both fall through to the
    // identify forward.
    if ( ( verb != null ) && ( ! verb.equalsIgnoreCase("Identify") ) )
    {
      if ( verb.equalsIgnoreCase("GetRecord") )
      {
        result_code = "get";
      }
      else if ( verb.equalsIgnoreCase("ListIdentifiers") )
      {
        result_code = "listIdentifiers";
      }
      else if ( verb.equalsIgnoreCase("ListRecords") )
      {
        result_code = "listRecords";
      }
      else if ( verb.equalsIgnoreCase("ListMetadataFormats") )
      {
        result_code = "listMetadataFormats";
      }
      else if ( verb.equalsIgnoreCase("ListSets") )
      {
        result_code = "listSets";
      }
      else
      {
        // Any verb not listed above goes to the error view.
        result_code = "error";
      }
    }
    else
    {
      result_code = "identify";
    }

    return mapping.findForward(result_code);
  }


}
