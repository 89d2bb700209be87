/*
 * Fetches a page of search results from the remote search service without relying on search state
 * kept in the session. Result set id, query, query type, landscape and page number all come from
 * request parameters, and only the hits-per-page setting may come from the session attribute
 * "hpp". A SearchSessionFactory is obtained through the RMIClientFactory bean "SearchService". Its
 * getResultsPageFor receives the record range, the two fixed record formats, and extra properties
 * for the page: context path, encoded query, query type and landscape. Each listed checked
 * exception is printed and leaves the result null, which forwards to "notavail".
 */
package com.galmetro.ia.web_admin.actions;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URLEncoder;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.SearchException;
import org.dallanex.search.SearchSessionFactory;
import org.dallanex.search.StatelessSearchResultsPageDTO;
import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.IRResultSetException;
import org.dallanex.service.RMIClientFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class StatelessSearchResultsPage extends Action {

  public static Log log = LogFactory.getLog(StatelessSearchResultsPage.class);

  /**
   * Fixed formats shared by all requests: the archetype chooses the record format fetched, the
   * explicit one the display format.
   */
  private static RecordFormatSpecification request_spec = new ArchetypeRecordFormatSpecification("F");
  private static ExplicitRecordFormatSpecification display_spec = new ExplicitRecordFormatSpecification("text:html:B");

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    String result_code = "success";
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());


    String pageno_str = request.getParameter("pageno");
    String query = request.getParameter("query");
    String query_type = request.getParameter("query_type");
    String landscape = request.getParameter("landscape");
    String result_set_id = request.getParameter("result_set_id");

    if(pageno_str == null) pageno_str="1";
    int num_hits_per_page = 10;
    // "hpp" is read through toString and parsed; values outside 1 to 100 fall back to 10, while a
    // non-numeric value throws NumberFormatException, which is not caught here.
    if(http_session.getAttribute("hpp") != null){
      num_hits_per_page = Integer.parseInt(http_session.getAttribute("hpp").toString());
      if((num_hits_per_page <= 0) || (num_hits_per_page > 100)){
        num_hits_per_page = 10;
      }
    }
    int pageno = Integer.parseInt(pageno_str);
    // With hpp set to 25, page 3 starts at (3-1)*25+1 = 51; unlike SearchResultsPage, the range is
    // not clipped to the result count here.
    int first_record = ((pageno-1)*num_hits_per_page)+1;

    StatelessSearchResultsPageDTO result = null;

    System.err.println("get results page for...... query=" + query);
    System.err.println("landscape="+landscape);
    System.err.println("query_type="+query_type);

    try{        
      // The bean is a client factory, and getInstance supplies the remote SearchSessionFactory;
      // the RMI lookup can throw NotBoundException, RemoteException or MalformedURLException,
      // caught below.
      RMIClientFactory rmi_cf = (RMIClientFactory) ctx.getBean("SearchService");
      SearchSessionFactory search_session_factory = (SearchSessionFactory) rmi_cf.getInstance();

      Map additional_properties = new HashMap();

      // Extra properties passed through to the results page
      additional_properties.put("base_dir",request.getContextPath());
      try {
        // The query is stored in application/x-www-form-urlencoded form; UTF-8 is always available
        // in Java, so the catch below is not expected to run.
        additional_properties.put("query",URLEncoder.encode(query,"UTF-8"));
      }
      catch(UnsupportedEncodingException uee) {
        uee.printStackTrace();
      }


      additional_properties.put("query_type",query_type);
      additional_properties.put("landscape",landscape);

      // Both the result set id and the query details are sent as received, with first_record and
      // the page size giving the records wanted.
      result = search_session_factory.getResultsPageFor(result_set_id,
                                                        query_type,
                                                        query,
                                                        landscape,
                                                        first_record,
                                                        num_hits_per_page,
                                                        request_spec,
                                                        display_spec,
                                                        additional_properties);
      log.debug("Call to getResultsPageFor completed");
    }
    catch(IRResultSetException rse){
      rse.printStackTrace();
    }
    catch(RemoteException re) {
      re.printStackTrace();
    }
    catch(NotBoundException nbe) {
      nbe.printStackTrace();
    }
    catch(SearchException se){
      se.printStackTrace();
    }
    catch(InvalidQueryException iqe){
      iqe.printStackTrace();
    }
    catch(MalformedURLException murle){
      murle.printStackTrace();
    }

    log.debug("All done, result="+result);

    if(result != null){
      request.setAttribute("resultspage",result);
    }
    else{
      result_code = "notavail";
    }


    return mapping.findForward(result_code);
  }
}
