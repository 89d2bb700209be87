package org.dallanex.zing.sru;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public final class SRUAction extends Action {

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {

		String operation = request.getParameter("operation");
		String result = "error";

		  // A missing operation means explain, and names match in any case. Any other value
		  // forwards to "error", which the mapping must define.
		  if ((operation == null) || operation.equalsIgnoreCase("explain")) {
		    result = "explain";
		  }
		  else if(operation.equalsIgnoreCase("searchRetrieve")) {
		      result = "searchRetrieve";
		  }
		  else if(operation.equalsIgnoreCase("scan")) {
		      result = "scan";
		  }

		  return mapping.findForward(result);
	}
}
