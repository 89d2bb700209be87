/*
 * Runs a search from a prefix query string in the criteria request parameter and puts the
 * resulting page on the request. The search session manager is looked up from the HTTP session and
 * the Spring context. The criteria string is parsed into an internal query model. The search is
 * sent for the landscape in query.Landscape, or "Default", with the shared request and display
 * record formats. A null page selects "notavail"; otherwise "success" is used with the page under
 * "resultspage".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.web_admin.dto.SearchResultsPageDTO;
import com.galmetro.ia.web_admin.util.IASearchSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

// -----------------------------------------------------------------------------
public final class QuickSearch extends Action {

  public final static String SEARCH_SESSION_KEY = "SEARCH_SESSION";
  public final static String ACTIVE_QUERY_MODEL = "ACTIVE_QUERY_MODEL";

  /**
   * Static, so both format specifications are built once for the class and reused by every search
   * request.
   */
  private static RecordFormatSpecification def_request_spec = new ArchetypeRecordFormatSpecification("F");
  private static ExplicitRecordFormatSpecification def_display_spec = new ExplicitRecordFormatSpecification("text:html:B");

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {


    HttpSession http_session = request.getSession();
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    String result_code = "success";

    try {
      // Perform a search generating the search requests and preparing to execute them 
      IASearchSessionManager search_session_manager = IASearchSessionManager.lookupSearchSessionManager(http_session,ctx);

      // The prefix (pqf) query string arrives in the criteria request parameter
      // and is converted into an InternalQueryModel.
      System.err.println("Query: "+request.getParameter("criteria"));
      
      // Parsing the prefix string needs the application context to build the internal query model.
      InternalModelRootNode new_qm = new PrefixString(request.getParameter("criteria")).toInternalQueryModel(ctx);

      String landscape = request.getParameter("query.Landscape");
      if ( landscape == null ) {
        landscape = "Default";
      }

     
      System.err.println("Sending query "+new_qm.toString());
      SearchResultsPageDTO results_page_info = search_session_manager.search(new_qm,landscape,50,def_request_spec,def_display_spec);
  
      // A null page from the manager means no results could be supplied, which selects the
      // "notavail" forward.
      if ( results_page_info != null ) {
        request.setAttribute("resultspage",results_page_info);
      }
      else {
        result_code = "notavail";
      }
    }
    // TODO Add reasonable error handling
    catch ( Exception e ) {
      // Exceptions are only printed. result_code stays "success", so the success view is shown
      // without a "resultspage" attribute.
      e.printStackTrace();
    }

    return mapping.findForward(result_code);
  }
}
