/*
 * Records each new HTTP session in the database. When the container reports a created session, it
 * looks up the Hibernate session factory in the Spring web context, saves an event keyed by the
 * HTTP session id, flushes, commits through the JDBC connection, and closes the Hibernate session.
 * Destroyed sessions are only logged to standard error.
 */
package com.galmetro.ia.web_admin.util;

import com.galmetro.ia.log.NewSessionEventRecordHDO;

import java.sql.SQLException;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class IASessionListener implements HttpSessionListener {

  public IASessionListener() {
  }

  public void sessionCreated(HttpSessionEvent se) {
    System.err.println("sessionCreated");
    Session hibernate_session = null;
    try {
      // Lookup the session factory bean from the application context
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(se.getSession().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      NewSessionEventRecordHDO evt = new NewSessionEventRecordHDO(se.getSession().getId());
      hibernate_session.save(evt);
      hibernate_session.flush();
      // No Hibernate transaction is begun, so the insert becomes durable only through this commit;
      // the flush above must come first so the insert has been sent.
      hibernate_session.connection().commit();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
    }
    finally {
      try {
        // If the lookup or openSession failed, hibernate_session is still null here and close
        // throws, which the catch below absorbs.
        hibernate_session.close();
      }
      catch ( Exception e ) {
        // Unable to close session
        e.printStackTrace();
      }
    }
  }

  public void sessionDestroyed(HttpSessionEvent se) {
    System.err.println("sessionDestroyed");
  }
}
