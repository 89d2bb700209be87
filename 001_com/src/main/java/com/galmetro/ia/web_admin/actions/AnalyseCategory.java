/*
 * Recalculates and reports how many resources each category of one authority holds. The numeric
 * auth_id parameter selects the categories, ordered by name. Each category's stored count is reset
 * from the size of its resources collection and written back. A name, authority code and count row
 * for each category goes to the view as "AnalysisResults". The session comes from the
 * "INodeSessionFactory" Spring bean, and the work ends with a flush and a commit on the JDBC
 * connection.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.web_admin.dto.AnalysisResultsDTO;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class AnalyseCategory extends Action { 

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {
    List categories = new ArrayList();
    Session sess = null;

    try {
      // Try to acquire a hibernate session
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext( getServlet().getServletContext() );
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      String content_auth_id_str = request.getParameter("auth_id");

      // Only numeric authority ids are placed into the query
      List result = new ArrayList();
      // With auth_id=12 the query runs for authority 12. With auth_id missing or set to "12a",
      // result stays empty, so the page gets an empty list while the flush and commit still run.
      if ( ( content_auth_id_str != null ) && content_auth_id_str.matches("[0-9]+") ) {
        result = sess.find("select c from com.galmetro.ia.semantics.CategoryHDO c where c.authority.id = "+content_auth_id_str+" order by c.name asc");
      }
      Iterator category_iterator = result.iterator();

      while(category_iterator.hasNext()) {
        CategoryHDO category = (CategoryHDO) category_iterator.next();
        // The stored count is rebuilt from the live collection, so the size of getResources() is
        // what ends up persisted and reported.
        category.setResourceCount(new Integer(category.getResources().size()));
        sess.update(category);

        // The third DTO field is left null; a row carries only the authority code, the name and
        // the newly stored count.
        categories.add(new AnalysisResultsDTO(category.getAuthorityCode(), category.getName(), null, category.getResourceCount()));
      }

      // The flush turns the pending count updates into SQL. The commit on the underlying JDBC
      // connection then makes them permanent.
      sess.flush();
      sess.connection().commit();
    }
    catch ( net.sf.hibernate.HibernateException he ) {
      he.printStackTrace();
    }
    catch ( java.sql.SQLException sqle ) {
      sqle.printStackTrace();
    }
    finally {
      // The session is closed on every path, and any exception from close is discarded.
      try { sess.close(); } catch ( Exception e ) {}
    }

    // This is set even after a caught failure, so the view may receive an empty or partial list.
    request.setAttribute("AnalysisResults", categories);

    return (mapping.findForward("success"));
  }
}
