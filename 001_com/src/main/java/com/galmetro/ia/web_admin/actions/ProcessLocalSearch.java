/*
 * Runs a full-text search on resource titles and hands the matches to the "success" view. The text
 * parameter is bound into a native SQL query that uses the MATCH ... AGAINST operator. The query
 * is capped at 50 rows and mapped onto ResourceHDO, and the resulting list is stored in the
 * "records" request attribute. A missing or empty text parameter stores an empty list instead.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.resources.ResourceHDO;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ProcessLocalSearch extends Action {

  private Logger log = Logger.getLogger(AddResourceAction.class.getName());

  public ActionForward execute(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) {

    // Never reassigned, so every outcome, including a Hibernate failure, forwards to "success".
    String result = "success";
    System.err.println("Process local search");
    Session sess = null;
    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      String txt = request.getParameter("text");
      if (txt != null && txt.length() > 0) {
        System.err.println("Searching for title: " + txt );
        // query using a native sql query string, native query allows the use of full text match operator.
        Query q = sess.createSQLQuery("select {res.*} from RESOURCE {res} where match(res.TITLE) against (:text)", "res", ResourceHDO.class);
        
        q.setString("text", txt);
        // Only the first 50 matching rows are returned.
        q.setMaxResults(50);  
        
        List list = q.list();
        request.setAttribute("records", list);
      }
      else {
        request.setAttribute("records", new ArrayList());
      }

    }
    catch ( HibernateException he ) {
      // On a Hibernate failure no "records" attribute is set, so the view receives none.
      he.printStackTrace();
    }
    finally {
      try {
        sess.close();
      }
      catch ( Exception e ) {
      }
    }

    System.err.println("returning "+result);
    return mapping.findForward(result);
  }
}
