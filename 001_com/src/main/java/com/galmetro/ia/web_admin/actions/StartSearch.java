/*
 * Starts a search by filling a template query model with the request parameters and running the
 * result through the session's search manager. The template comes from the session or, on first
 * use, from the Spring bean "DefaultQueryModel", and is then kept under ACTIVE_QUERY_MODEL.
 * TemplateBasedQueryFactory.visit combines it with the full parameter map into a new query tree.
 * That tree's readable form goes to the session as "HRQUERY" before the search runs against the
 * requested landscape. Any exception, or a null page, sends the user to "notavail".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.web_admin.dto.SearchResultsPageDTO;
import com.galmetro.ia.web_admin.util.HumanReadableVisitor;
import com.galmetro.ia.web_admin.util.IASearchSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.TemplateBasedQueryFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Extract a query definition from the incoming request and pass it to the search service
 */

public final class StartSearch extends Action {

  public static final String SEARCH_SESSION_KEY = "SEARCH_SESSION";
  public static final String ACTIVE_QUERY_MODEL = "ACTIVE_QUERY_MODEL";

  /**
   * Build the query from the request parameters and run it against the requested landscape
   */

  public ActionForward execute(ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

    HttpSession http_session = request.getSession();
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());

    String result_code = "success";

      try {

        IASearchSessionManager search_session_manager = IASearchSessionManager.lookupSearchSessionManager(http_session,ctx);

        // Caching the template in the session means every later search in this session starts from
        // the same model object.
        InternalModelRootNode qm = (InternalModelRootNode)http_session.getAttribute(ACTIVE_QUERY_MODEL);
        if (qm == null) {
          qm = (InternalModelRootNode)ctx.getBean("DefaultQueryModel");
          http_session.setAttribute(ACTIVE_QUERY_MODEL,qm);
          System.err.println("New query model : "+qm.toString());
        }

        // The search runs on the tree returned here, while the session keeps qm itself as the
        // template.
        InternalModelRootNode new_qm = TemplateBasedQueryFactory.visit(qm, request.getParameterMap());

        // Without a "query.Landscape" parameter the search goes to the landscape named "Default".
        String landscape = request.getParameter("query.Landscape");
        if (landscape == null)
          landscape = "Default";

        String hr_query = HumanReadableVisitor.toHumanReadableString(new_qm);
        // Stored in the session rather than the request, so the readable query remains available
        // to later pages of the same search.
        http_session.setAttribute("HRQUERY",hr_query);

        System.err.println("Sending query "+new_qm.toString());

        // The manager returns the first page of results directly; a null page means nothing can be
        // shown and leads to "notavail".
        SearchResultsPageDTO results_page_info = search_session_manager.search(new_qm, landscape);
        if(results_page_info != null){
          request.setAttribute("resultspage",results_page_info);
        }
        else{
          result_code = "notavail";
        }
      }
      catch ( Exception e) {
        // The single catch covers failed casts and bean lookups as well as search errors, all
        // ending in "notavail".
        e.printStackTrace();
        result_code = "notavail";
      }

      return mapping.findForward(result_code);
  }
}
