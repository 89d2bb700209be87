/*
 * Serves one page of hits from the result set currently held by the user's search session manager.
 * The page number from the request is turned into a 1-based first record index at ten hits per
 * page. The count is clipped at the end of the result set, and the fragments are fetched in the
 * two fixed record formats. The page is wrapped in a SearchResultsPageDTO under the request
 * attribute "resultspage" for the "success" view. When no result set is active yet, an empty page
 * is built instead.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.web_admin.dto.SearchResultsPageDTO;
import com.galmetro.ia.web_admin.util.IASearchSessionManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.IRResultSetException;
import org.dallanex.search.util.ResultSet.TransformingIRResultSet;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class SearchResultsPage extends Action {

  /**
   * Shared by every request of this action and passed to getFragment: the first chooses the record
   * format fetched, the second the format used for display.
   */
  private static RecordFormatSpecification request_spec = new ArchetypeRecordFormatSpecification("F");
  private static ExplicitRecordFormatSpecification display_spec = new ExplicitRecordFormatSpecification("text:html:B");

  public static final String SEARCH_SESSION_KEY = "SEARCH_SESSION_MANAGER";

  /**
   * Extract the requested page from the request and build a page of results
   * from the session's active result set
   */

  public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    String result_code = "success";
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

    // Gives the manager bound to this HTTP session, built with help from the Spring context; the
    // active result set is read from it below.
    IASearchSessionManager search_session_manager = IASearchSessionManager.lookupSearchSessionManager(http_session,ctx);

    String pageno_str = request.getParameter("pageno");

    if(pageno_str == null) pageno_str="1";
    // A missing pageno means page 1; a non-numeric value throws NumberFormatException, which this
    // method does not catch.
    int pageno = Integer.parseInt(pageno_str);
    int num_hits_per_page = 10;
    // Page numbers start at 1, so page 3 at ten per page gives (3-1)*10+1 = 21, that is records 21
    // to 30.
    int first_record = ((pageno-1)*num_hits_per_page)+1;

    SearchResultsPageDTO result = null;

    TransformingIRResultSet rs = null;
    try {

      rs = search_session_manager.getActiveResultSet();
      Map additional_properties = new HashMap();

      // Placeholder properties
      additional_properties.put("base_dir","a/b/c/d");
      additional_properties.put("query","a/b/c/d");

      if(rs != null){

        int num_to_request = 0;
        // A full page is requested only if its last record exists; with 25 fragments, page 3 has
        // 21+10-1 = 30 > 25, so 25-21+1 = 5 records are requested.
        if( ((first_record+num_hits_per_page)-1) <= rs.getFragmentCount() ){
          num_to_request = num_hits_per_page;
        }
        else{
          num_to_request = (rs.getFragmentCount()-first_record)+1;
        }
        InformationFragment[] records = rs.getFragment(first_record, num_to_request, request_spec, display_spec);
        // The record count passed is the length of the returned array, so it reflects what the
        // result set actually delivered rather than num_to_request.
        result = new SearchResultsPageDTO(pageno, rs.getStatus(), rs.getFragmentCount(), first_record, records.length, null, records);
      }else{
        // No search yet: an empty page
        result = new SearchResultsPageDTO(1, 0, 0, 0, 0, null, null);
      }


    }
    catch(IRResultSetException rse){
      rse.printStackTrace();
      // On a fetch failure the page still reports the result set's status and total count, but
      // holds no records and is labelled page 1.
      result = new SearchResultsPageDTO(1, rs.getStatus(), rs.getFragmentCount(), 0, 0, null, null);
    }

    if(result != null){
      // The results view reads the page from this request attribute.
      request.setAttribute("resultspage",result);
    }
    else{
      result_code = "notavail";
    }
 
    return mapping.findForward(result_code);
  }
}
