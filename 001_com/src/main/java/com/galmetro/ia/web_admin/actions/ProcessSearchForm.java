/*
 * Turns a submitted search form into a prefix query string and forwards to the search path with
 * that query in its parameters. The form's "query."-prefixed fields are copied into the session as
 * "QueryValues". The full parameter map fills the "DefaultQueryModel" template taken from the
 * Spring context. The filled model is converted with PrefixQueryVisitor.toPQF and URL-encoded. A
 * model with no term-bearing children selects the "error" forward; otherwise the "success"
 * forward's path is extended with searchRetrieve parameters, the landscape, the query, fixed
 * paging values and the query mode.
 */
package com.galmetro.ia.web_admin.actions;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.TemplateBasedQueryFactory;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixQueryVisitor;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ProcessSearchForm extends Action {

  public static Log log = LogFactory.getLog(ProcessSearchForm.class);

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    HttpSession http_session = request.getSession();
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    String result_code = "success";
    // Read before the try so that the forward path can use it; it is replaced with "Default" only
    // on the success branch inside the try.
    String landscape = request.getParameter("query.Landscape");
    String pqf=null;
    String qrymode = request.getParameter("qrymode");

    // An absent qrymode falls back to "simple" and is passed unchanged into the forward path.
    if ( qrymode == null ) {
      qrymode = "simple";
    }

    try {
      // Lookup a query model for the default collection
      InternalModelRootNode qm = (InternalModelRootNode) ctx.getBean("DefaultQueryModel");

      // Map a QM node to the search form
      Map m = request.getParameterMap();

      // Copy the items in the search form that use query as the key prefix
      Map saved_values = new HashMap();

      // Copying the keys into a TreeSet only fixes the iteration order; saved_values is a HashMap,
      // so that order is not kept.
      for ( Iterator i = new TreeSet(m.keySet()).iterator(); i.hasNext(); ) {
        String key = (String) i.next();
        if ( key.startsWith("query.") ) {
          Object src_object = m.get(key);
          String source_value = null;
          // Servlet parameter maps hold String[] values, and only the first value of a repeated
          // field is kept. For example, query.Title=[a,b] saves "a".
          if ( src_object instanceof String[] ) {
            String[] src_array = (String[]) src_object;
            source_value = src_array[0];
          }
          else {
            source_value = src_object.toString();
          }

          saved_values.put(key,source_value);
        }
      }

      http_session.setAttribute("QueryValues",saved_values);

      // Fill the query model template from the submitted form values
      InternalModelRootNode new_qm = TemplateBasedQueryFactory.visit(qm,m);
      System.err.println("New qm : "+new_qm);
      // A template that gained no terms from the form means nothing to search for, so the "error"
      // forward is chosen and no query string is built.
      if ( new_qm.countChildrenWithTerms() == 0 ) {
        result_code = "error";

      }
      else {
        pqf = PrefixQueryVisitor.toPQF(new_qm);  
                  
	if ( pqf != null ) {
          // Encoding makes the query string usable as a single URL parameter value.
          pqf = URLEncoder.encode(pqf,"UTF-8");
        }

        if (landscape == null ) {
          landscape="Default";
        }

        log.info(landscape+" : "+pqf);
      }
    }
    catch ( Exception e ) {
      // Exceptions are only printed. result_code keeps its current value, so a failure before the
      // term check still takes the success forward.
      e.printStackTrace();
    }

    if ( result_code.equals("success") ) {
      ActionForward actionForward = mapping.findForward("success");
      // The configured forward is copied before its path is changed, so the mapping's own forward
      // keeps its original path for later requests.
      ActionForward newActionForward = new ActionForward(actionForward);
      newActionForward.setPath(actionForward.getPath() + "?operation=searchRetrieve&version=1.1&landscape="+landscape+"&query_type=pqf&query="+pqf+"&pageno=1&hpp=10&eset=b&qrymode="+qrymode);
      return newActionForward;
    }

    return mapping.findForward(result_code);
  }
}
