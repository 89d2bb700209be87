/*
 * Handles a search-page request by finding a query model in the Spring-configured CodbifConfig
 * bean, by code or else by id. It then applies an optional descriptor action, which may save
 * edited descriptor text back to the model. It parses the chosen descriptor XML and publishes it,
 * with display flags, as request attributes. When the "bct" parameter is reset or add, it also
 * records a breadcrumb entry that links back to this search. It forwards to "success" when a model
 * was found and to "error" otherwise.
 */
package com.galmetro.codbif.webapp.action.search;

import com.galmetro.QueryDescriptor.QueryDescriptor;
import com.galmetro.QueryDescriptor.QueryDescriptorHelper;
import com.galmetro.codbif.core.service.CodbifConfig;
import com.galmetro.codbif.core.ui.search.config.QueryModelHDO;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Implementation of <strong>Action</strong> that prepares a query descriptor for the search page
 */

public final class SearchAction extends Action {

    private static Log log=LogFactory.getLog(SearchAction.class);

  /**
   * Look up the requested query model and expose its descriptor to the search page.
   *
   * @param mapping The ActionMapping used to select this instance
   * @param form The ActionForm for this request
   * @param request The HTTPRequest we are processing
   * @param response The HTTPResponse we are creating
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  throws Exception {


      HttpSession http_session = request.getSession();
      // The required variant throws instead of returning null when no root Spring context is
      // registered for this servlet context.
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      CodbifConfig codbif_config = (CodbifConfig)ctx.getBean("CODBIF-Config");
      // The breadcrumb trail belongs to the HTTP session, so entries added below last across
      // requests.
      BreadCrumbTrail bct = BreadCrumbTrail.getTrailForThisSession(http_session);
      String bct_action = request.getParameter("bct");

      String result = "success";
      request.getContextPath();

      QueryModelHDO qm = null;
      String qm_code = request.getParameter("qm_code");
      String qm_id = request.getParameter("qm_id");
      String show_descriptor = request.getParameter("showDescriptor");
      String descriptor_to_use = request.getParameter("DescriptorTxt");
      request.getParameter("qm.title");
      // qm_code wins over qm_id; if both are missing or empty, qm stays null and the request
      // forwards to "error".
      if (qm_code != null && qm_code.length() > 0) {
          qm = codbif_config.getQDByCode(qm_code);
      }
      else if (qm_id != null && qm_id.length() > 0) {
          qm = codbif_config.getQDById(qm_id);
      }

      String descriptor_action = request.getParameter("DescriptorAction");
      // DescriptorAction values are matched case-sensitively; "Show Descriptor" and "Hide"
      // override whatever the showDescriptor parameter said.
      if ( descriptor_action != null ) {
          if (descriptor_action.equals("Show Descriptor")) {
              show_descriptor = "true";
          }
          else if (descriptor_action.equals("Save") && qm != null) {
              // Save new descriptor to the QueryModel
              qm.setDescriptor(descriptor_to_use);
              codbif_config.save(qm);
          }
          else if (descriptor_action.equals("Test")) {
              // No Op, allow qd to be used.
          }
          else if (descriptor_action.equals("Hide")) {
              show_descriptor = "false";
          }
          else if (descriptor_action.startsWith("Sort")) {
              descriptor_action.split(":");
          }
      }


      if (qm!=null) {

          // An empty or missing DescriptorTxt falls back to the descriptor stored on the model.
          if ( ( descriptor_to_use == null ) || ( descriptor_to_use.length() == 0 ) )
              descriptor_to_use = qm.getDescriptor();

          QueryDescriptorHelper qdh = new QueryDescriptorHelper();
          QueryDescriptor qd = null;
          qd = qdh.parseQueryDescriptorXML(descriptor_to_use);

          // The raw text is exposed only when the flag equals "true" ignoring case, but the flag
          // itself is always set, possibly to null.
          if ( show_descriptor != null && show_descriptor.equalsIgnoreCase("true") ) {
              request.setAttribute("descriptorTxt", descriptor_to_use);
          }
          request.setAttribute("showDescriptor", show_descriptor);
          request.setAttribute("QueryDescriptor",qd);
          request.setAttribute("Setname","Default");
          request.setAttribute("qm.title",qm.getDescription());


          String bct_text = "Search "+qm.getDescription();

          // With no "bct" parameter, or any value other than reset or add, the trail is left
          // untouched.
          if ( bct_action != null ) {
              StringWriter url_writer = new StringWriter();
              // The fixed first parameter lets each later parameter start with "&"; for example,
              // qm_code "X" with an empty qm_id gives "/secure/search.do?a=1&qm_code=X".
              url_writer.write("/secure/search.do?a=1");
              writeIfPresent(url_writer,"qm_code",qm_code);
              writeIfPresent(url_writer,"qm_id",qm_id);

              // Reset empties the trail, so this search becomes its only entry.
              if ( bct_action.equalsIgnoreCase("reset") ) {
                  bct.clear();
                  bct.add(new TrailEntry(bct_text, url_writer.toString()));
              }
              else if ( bct_action.equalsIgnoreCase("add") ) {
                  bct.add(new TrailEntry(bct_text, url_writer.toString()));
              }
         }
      }
      else {
          result = "error";
      }

    return mapping.findForward(result);
  }

    /**
     * Appends "&name=value" using the value's toString as given, and skips null values or those
     * whose text is empty.
     */
    private void writeIfPresent(StringWriter sw, String attrname, Object attrval) {
        if ( ( attrval != null ) && ( attrval.toString().length() > 0 ) )
            sw.write("&"+attrname+"="+attrval);
    }
}
