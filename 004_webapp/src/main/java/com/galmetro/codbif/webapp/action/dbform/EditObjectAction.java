package com.galmetro.codbif.webapp.action.dbform;

import com.galmetro.codbif.core.service.CodbifConfig;
import com.galmetro.codbif.core.ui.actions.UseCaseAction;
import com.galmetro.codbif.core.ui.forms.config.LayoutHDO;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;

import java.io.StringWriter;
import java.net.URLEncoder;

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

public final class EditObjectAction extends Action {

  private static Log log = LogFactory.getLog(EditObjectAction.class);
  
  public EditObjectAction() {
  }
  
  public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
      throws Exception {

    // Set up our plumbing
    HttpSession http_session = request.getSession();
    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    CodbifConfig codbif_config = (CodbifConfig) ctx.getBean("CODBIF-Config");

    // Fetch the BCT object for this session
    BreadCrumbTrail bct = BreadCrumbTrail.getTrailForThisSession(http_session);
    String bct_action = request.getParameter("bct");

    // Where this action succeeds, it should display the layout identified by oid
    String result = "success";

    // Gather request parameters
    String use_case_context = request.getParameter("use_case_context");
    String layout_code = request.getParameter("layout_code");

    if (use_case_context == null) {
      use_case_context = "DEFAULT";
    }

    // Get the object identifier from the request.
    String oid = request.getParameter("oid");

    // There may also be a required session factory parameter; it is kept in the trail path so that
    // navigating back returns to the same session factory.
    String required_session = request.getParameter("sf");

    if (oid != null) {
      
      // We're okay to get on with creating an appropriate layout editor
      String[] oid_components = oid.split(":");
      String required_class_name = oid_components[0];
      String key = oid_components[1];

      UseCaseAction use_case_action = (UseCaseAction) request.getAttribute("use_case_action");

      // Resolve the layout by explicit code, or else by class and use case context.
      LayoutHDO layout_to_use = null;

      if ((layout_code != null) && (layout_code.length() > 0)) {
        layout_to_use = codbif_config.getLayoutByCode(layout_code);
      }
      else {
        layout_to_use = codbif_config.getLayoutByContext(required_class_name, "HTTP-BROWSER", use_case_context);
      }

      if (layout_to_use != null) {
        request.setAttribute("layout", layout_to_use);

        // Now add an entry to the bct so we can get back to it.
        String bct_text = null;

        if ((request.getParameter("collection_attr") != null) && (request.getParameter("collection_index") != null) && (request.getParameter("collection_index").equals("*NEW*"))) {
          // We're creating a new collection object
          bct_text = "New " + layout_to_use.getDescription();
        }
        else if ((key != null) && (key.equalsIgnoreCase("*NEW*"))) {
          // We're creating a new object
          bct_text = "New " + layout_to_use.getDescription();
        }
        else {
          bct_text = "Editing " + layout_to_use.getDescription();
        }

        StringWriter new_path_writer = new StringWriter();
        String req_url = request.getRequestURL().toString();
        new_path_writer.write(req_url + "?oid=" + oid);

        // Ensure that if we have a required session factory, we return to that on backtrack
        writeIfPresent(new_path_writer, "sf", required_session);
        writeIfPresent(new_path_writer, "layout_code", layout_code);

        String new_path = new_path_writer.toString();

        if (bct_action != null) {
          if (bct_action.equalsIgnoreCase("reset")) {
            bct.clear();
            bct.add(new TrailEntry(bct_text, new_path));
          }
          else if (bct_action.equalsIgnoreCase("add")) {
            bct.add(new TrailEntry(bct_text, new_path));
          }
        }
      }
      else {
        System.err.println("Unable to locate layout.");
        result = "error";
      }
    }

    return mapping.findForward(result);
  }
  
  private void writeIfPresent(StringWriter sw, String attrname, Object attrval) {
    if (attrval != null) {
      if (attrval.toString().length() > 0) {
        sw.write("&" + attrname + "=" + URLEncoder.encode(attrval.toString()));
      }
    }
  }
}
