/*
 * Handles SRU requests for Struts. The operation parameter, compared case-insensitively, selects
 * the forward: explain (also when the parameter is absent), searchRetrieve or scan, and error for
 * anything else. Only scan does work here. It parses scanClause as a prefix query and looks up SQL
 * for the clause's use attribute in a fixed table. It then runs that SQL on the Spring data source
 * and leaves either a terms list or a diagnostic array on the request for the forwarded view.
 */
package org.dallanex.zing.sru;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.Internal.QueryNode;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class SRUAction extends Action {

	/**
	 * The indexes that explain lists for terms, by bib-1 use attribute: each gives its terms from the
	 * given one on, in order, with the number of records that have each.
	 */
	private static final Map SCAN_INDEXES = new HashMap();
	static {
		// The first parameter is the starting term and the second the row limit; terms sort from
		// the start term on.
		SCAN_INDEXES.put("4", "select TITLE, count(*) from RESOURCE where TITLE >= ? group by TITLE order by TITLE limit ?");
		// Counting distinct resource ids counts each resource once per category name, even when it
		// has several postings under that name.
		SCAN_INDEXES.put("21", "select c.NAME, count(distinct p.RESOURCE_ID) from CATEGORY c, CATEGORY_POSTING p "
			+"where p.CATEGORY_ID = c.ID and c.NAME >= ? group by c.NAME order by c.NAME limit ?");
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		String operation = request.getParameter("operation");
		String result = "error";

		  if ((operation == null) || operation.equalsIgnoreCase("explain")) {
		    result = "explain";
		  }
		  else if(operation.equalsIgnoreCase("searchRetrieve")) {
		      result = "searchRetrieve";
		  }
		  else if(operation.equalsIgnoreCase("scan")) {
		      result = "scan";
		      scan(request);
		  }

		  return mapping.findForward(result);
	}

	/**
	 * Puts the terms of the scanClause's index (a prefix query, such as @attr 1=4 "Fiction") on the
	 * request, at most maximumTerms (20 when not given), or a diagnostic.
	 */
	private void scan(HttpServletRequest request) throws Exception {
		String clause = request.getParameter("scanClause");
		QueryNode node = null;
		try {
			// A missing clause is parsed as the empty string; the parser may then give no root,
			// which falls through to the unsupported-index diagnostic.
			node = new PrefixString(clause == null ? "" : clause).toInternalQueryModel(null).root;
		}
		catch (InvalidQueryException iqe) {
			// Each diagnostic array holds the diagnostic URI, the offending value, and a message.
			request.setAttribute("diagnostic", new String[] { "info:srw/diagnostic/1/10", clause, "Query syntax error" });
			return;
		}
		// Attribute type "1" is the use attribute; for @attr 1=4 "Fiction" this yields "4",
		// selecting the title query with term "Fiction".
		String index = node == null ? null : (String) node.attributes.get("1");
		// An absent index, or any index other than "4" and "21", finds no SQL here.
		String sql = (String) SCAN_INDEXES.get(index);
		if (sql == null) {
			request.setAttribute("diagnostic", new String[] { "info:srw/diagnostic/1/16", index, "Unsupported index" });
			return;
		}
		String maximum_terms = request.getParameter("maximumTerms");
		DataSource data_source = (DataSource) WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext()).getBean("INodeDataSource");
		Connection conn = data_source.getConnection();
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setString(1, node.term);
			// A non-numeric maximumTerms makes parseInt throw, and the exception propagates out of
			// execute.
			ps.setInt(2, maximum_terms == null ? 20 : Integer.parseInt(maximum_terms));
			ResultSet rs = ps.executeQuery();
			List terms = new ArrayList();
			while (rs.next()) {
				// Each entry is a pair of the term and its record count, both read as strings.
				terms.add(new String[] { rs.getString(1), rs.getString(2) });
			}
			request.setAttribute("terms", terms);
		}
		finally {
			// Runs even when the query throws, so the connection is always closed.
			conn.close();
		}
	}
}
