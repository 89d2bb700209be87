/*
 * Holds one process-wide Hibernate SessionFactory, built when the class is first used from the
 * /ki-ie.cfg.xml configuration plus properties loaded from /deployment.properties on the
 * classpath. currentSession gives each thread its own Session, kept in a ThreadLocal until
 * closeSession removes it and closes it. newSession opens an untracked Session that the caller
 * must close itself.
 */
package com.galmetro.ia.util;

import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.cfg.Environment;

public class HibernateUtil {

  private static final SessionFactory sessionFactory;
  private static Logger log = Logger.getLogger("com.galmetro.ia.util.HibernateUtil");

  static
  {
    try
    {
      // Create the SessionFactory
      log.info("Loading hibernate properties from classpath /deployment.properties");
      // Either failure below is rethrown as a RuntimeException, so class initialisation fails and
      // none of the methods here can be used.
      java.io.InputStream is = Environment.class.getResourceAsStream("/deployment.properties");
      Properties p = new Properties();
      p.load(is);

      Configuration c = new Configuration().configure("/ki-ie.cfg.xml");
      // The deployment properties are applied after the XML configuration has been read.
      c.setProperties(p);
      sessionFactory = c.buildSessionFactory();
    }
    catch (HibernateException ex )
    {
      log.log(Level.SEVERE, "Problem configuring database access", ex);
      throw new RuntimeException("Exception building SessionFactory: " + ex.getMessage(), ex);
    }
    catch (IOException ioe )
    {
      log.log(Level.SEVERE, "Problem configuring database access", ioe);
      throw new RuntimeException("Exception building SessionFactory: " + ioe.getMessage(), ioe);
    }
  }

  /**
   * The field is public, so other code can read or reset the per-thread session directly;
   * currentSession and closeSession rely on it holding only a Session or null.
   */
  public static final ThreadLocal session = new ThreadLocal();

  public static Session currentSession() throws HibernateException {
    Session s = (Session) session.get();
    // Open a new Session, if this Thread has none yet
    if (s == null) {
      s = sessionFactory.openSession();
      session.set(s);
    }
    return s;
  }

  public static void closeSession() throws HibernateException {
    Session s = (Session) session.get();
    // The slot is emptied before close, so the thread gets a fresh session on its next call even
    // if close throws.
    session.set(null);
    if (s != null)
      s.close();
  }

  public static Session newSession() throws HibernateException
  {
    return sessionFactory.openSession();
  }
}
