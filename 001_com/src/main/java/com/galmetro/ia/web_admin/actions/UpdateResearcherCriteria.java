/*
 * Sets the criteria text of one researcher record from the request parameters ResearcherId and
 * ResearcherCriteria. A Hibernate session from "INodeSessionFactory" loads the record through
 * DataHelper.lookupResearcherData, and the new criteria are updated, flushed and committed. A
 * failed lookup is only logged, other checked errors are printed, and the forward is "success" in
 * each of these cases.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.researcher.ResearcherDataHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class UpdateResearcherCriteria extends Action {

  private Logger log = Logger.getLogger(UpdateResearcherCriteria.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    // A missing or non-numeric ResearcherId throws NumberFormatException here, before any
    // Hibernate session is opened.
    Long id = new Long(Long.parseLong(request.getParameter("ResearcherId")));
    String criteria = request.getParameter("ResearcherCriteria");
    Session hibernate_session = null;

    try{
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory)ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      try {
        ResearcherDataHDO rd = DataHelper.lookupResearcherData(hibernate_session,id);
        rd.setCriteria(criteria);
        hibernate_session.update(rd);
        hibernate_session.flush();
        // Flush sends the update, and the commit on the underlying JDBC connection makes it
        // permanent.
        hibernate_session.connection().commit();
      }
      catch ( DataHelperException dhe ) {
        // When the lookup fails nothing is written; the logged text shows only the criteria value.
        log.info("Unable to lookup place with name "+criteria);
      }

    }
    catch(HibernateException he){
      he.printStackTrace();
    }
    catch(SQLException sqle){
      sqle.printStackTrace();
    }
    finally{
      try{
        // The empty catch also absorbs the null session left when the factory lookup or
        // openSession fails.
        hibernate_session.close();
      }
      catch ( Exception e ) {
      }
    }


    return mapping.findForward("success");
  }
}
