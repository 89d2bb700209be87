/*
 * Fetches one record of a search result set from a remote search service and hands it to the view.
 * execute reads the record position, query, query type, landscape and result-set id from request
 * parameters. It obtains a SearchSessionFactory through the "SearchService" RMI client bean and
 * requests a results page, using the class-wide request and display format specifications. A
 * non-null page is stored as the "resultspage" request attribute with the "success" forward.
 * Otherwise, including after any caught remote or search failure, the forward is "notavail".
 */
package com.galmetro.ia.web_admin.actions;

import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

public final class DetailedResultPage extends Action
{
  public static Log log = LogFactory.getLog(DetailedResultPage.class);
  /**
   * Both format specifications are built once when the class loads and are passed unchanged to
   * every getResultsPageFor call.
   */
  private static RecordFormatSpecification request_spec = new ArchetypeRecordFormatSpecification("F");
  private static ExplicitRecordFormatSpecification display_spec = new ExplicitRecordFormatSpecification("text:html:F");


  public ActionForward execute(
                               ActionMapping mapping, 
                               ActionForm form, 
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    request.getSession();
    String result_code = "success";
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());


    // record defaults to 0 when the "record" parameter is absent; a non-numeric value throws
    // NumberFormatException out of execute, since this parsing happens before the try.
    int record = 0;
    String record_str = request.getParameter("record");
    if ( record_str!=null )
      record = Integer.parseInt(record_str);

    String query = request.getParameter("query");
    String query_type = request.getParameter("query_type");
    String landscape = request.getParameter("landscape");
    String result_set_id = request.getParameter("result_set_id");

    StatelessSearchResultsPageDTO result = null;
    log.debug("get results page for......");

    try
    {
      RMIClientFactory rmi_cf = (RMIClientFactory) ctx.getBean("SearchService");
      SearchSessionFactory search_session_factory = (SearchSessionFactory) rmi_cf.getInstance();
      // Extra properties sent along with the request: the web application's context path as
      // "base_dir", plus the query, query type and landscape exactly as received.
      Map additional_properties = new HashMap();
      additional_properties.put("base_dir", request.getContextPath());
      additional_properties.put("query", query );
      additional_properties.put("query_type", query_type );
      additional_properties.put("landscape", landscape );

      // If the bean lookup or this call throws one of the caught exceptions, result stays null,
      // which selects "notavail" below.
      result = search_session_factory.getResultsPageFor(result_set_id, query_type, query, landscape, record, 1, request_spec, display_spec, additional_properties);
    }
    catch (IRResultSetException rse) { rse.printStackTrace(); }
    catch (RemoteException re) { re.printStackTrace(); }
    catch (NotBoundException nbe) { nbe.printStackTrace(); }
    catch (SearchException se) { se.printStackTrace(); }
    catch (InvalidQueryException iqe) { iqe.printStackTrace(); }
    catch (MalformedURLException murle) { murle.printStackTrace(); }

    log.debug("All done, result="+result);
    if ( result != null )
      request.setAttribute("resultspage", result);
    else
      result_code = "notavail";
    return mapping.findForward(result_code);
  }
}
