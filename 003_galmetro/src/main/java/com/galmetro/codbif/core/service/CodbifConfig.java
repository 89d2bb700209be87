/*
 * Reads layout and query-model definitions through Hibernate and writes query models back. Each
 * lookup opens its own session from the SessionFactory, runs a positional HQL query and returns a
 * result only when exactly one row matches. It always closes the session in a finally block.
 * Lookups print and swallow HibernateException and return null, while save prints and rethrows its
 * failures. setSessionFactory must run before any lookup or save, because sf starts as null and
 * openSession would then throw NullPointerException.
 */
package com.galmetro.codbif.core.service;

import com.galmetro.codbif.core.ui.forms.config.LayoutHDO;
import com.galmetro.codbif.core.ui.search.config.QueryModelHDO;

import java.sql.SQLException;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Helper service to lookup forms from the definitions stored in the database
 *
 */
public class CodbifConfig
  implements ApplicationContextAware {

  /**
   * Binds the model class name, device name and context in that order, matching the three values
   * getLayoutByContext supplies; one row comes back per matching ModelLayoutHDO.
   */
  private static final String LAYOUT_BY_CONTEXT="select ml.layout from com.galmetro.codbif.core.ui.forms.config.ModelLayoutHDO ml where ml.model.modelClassName=? and ml.device.deviceName=? and ml.context=?";
  private static final String LAYOUT_BY_CODE="select l from com.galmetro.codbif.core.ui.forms.config.LayoutHDO l where l.code=?";
  
  private static final String QD_BY_CODE="select l from com.galmetro.codbif.core.ui.search.config.QueryModelHDO l where l.code=?";
  private static final String QD_BY_ID="select l from com.galmetro.codbif.core.ui.search.config.QueryModelHDO l where l.id=?";

  private ApplicationContext ctx = null;
  /**
   * Must be set before use; every method here opens sessions from it.
   */
  private SessionFactory sf = null;
  private Log log = LogFactory.getLog(CodbifConfig.class);

  public CodbifConfig() {
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }

  public void setSessionFactory(SessionFactory sf) {
    this.sf = sf;
  }

  public SessionFactory getSessionFactory() {
    return this.sf;
  }
  
  /*
   * Look up a layout by its code. Returns null unless exactly one layout matches.
  */
  public LayoutHDO getLayoutByCode(String model_code) {
    log.debug("lookup layout for "+model_code);
    Session s = null;
    LayoutHDO layout = null;
    
    try {
      // The session is closed before return, so the caller receives an object detached from any
      // open session.
      s = sf.openSession();
      Object[] values = new Object[] {model_code};
      Type[] types = new Type[] {TypeFactory.basic("java.lang.String")};
      // Each value is bound to the ? at the same index, using the type at the same index.
      List l = s.find(LAYOUT_BY_CODE,values,types);
      // No match or several matches both leave layout null; for example, two layouts with the same
      // code give null, not the first one.
      if ( l.size() == 1 ) {
        // There should only ever be one layout with this code.
        layout = (LayoutHDO)l.get(0);
      }
    }
    catch ( HibernateException he ) {
      // The failure is only printed, so callers see null exactly as if nothing matched.
      he.printStackTrace();
    }
    finally {
      // s is still null when openSession itself threw, so there is nothing to close.
      if ( s != null ) {
        try {
          s.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }

    log.debug("Returning "+layout);
    return layout;
  }
  
  /*
   * Get the layout configured for a given model class, device and context.
   * Returns null unless exactly one layout matches that combination.
  */
  public LayoutHDO getLayoutByContext(String model_class_name, String device_code, String context) {
    log.debug("lookup layout for "+model_class_name+","+device_code+","+context);
    Session s = null;
    LayoutHDO layout = null;
    
    try {
      s = sf.openSession();
      Object[] values = new Object[] {model_class_name,device_code,context};
      Type[] types = new Type[] {TypeFactory.basic("java.lang.String"),TypeFactory.basic("java.lang.String"),TypeFactory.basic("java.lang.String")};
      List l = s.find(LAYOUT_BY_CONTEXT,values,types);
      // The query has no distinct, so two ModelLayoutHDO rows with the same class, device and
      // context produce two rows, even if both name the same layout, and the method then returns
      // null.
      if ( l.size() == 1 ) {
        // There should only ever be one layout that matches this combination.
        // There can be many ModelLayouts that map the context to this single layout object
        layout = (LayoutHDO)l.get(0);
      }
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      if ( s != null ) {
        try {
          s.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }

    log.debug("Returning "+layout);
    return layout;
  }
  
  public LayoutHDO getNamedLayout(String layout_code) {
    return null;
  }
  
  public List getLayoutsFor(String model_class_name, String device_code, String context) {
    return null;
  }
  
  public QueryModelHDO getQDByCode(String code) {
    QueryModelHDO result = null;
    Session s = null;
    try {
      s = sf.openSession();      
      // Uses the single-value form of find, binding code to the one ? as a string.
      List l = s.find(QD_BY_CODE,code,TypeFactory.basic("java.lang.String"));
      if ( l.size() == 1 ) {
        // Only a unique match is returned
        result = (QueryModelHDO)l.get(0);
      }
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      if ( s != null ) {
        try {
          s.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }

    return result;  
  }
  
  public QueryModelHDO getQDById(String id) {
    QueryModelHDO result = null;
    Session s = null;
    try {
      s = sf.openSession();      
      // The id arrives as a String and is bound with the string type.
      List l = s.find(QD_BY_ID,id,TypeFactory.basic("java.lang.String"));
      if ( l.size() == 1 ) {
        // Only a unique match is returned
        result = (QueryModelHDO)l.get(0);
      }
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    finally {
      if ( s != null ) {
        try {
          s.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }

    return result;  
  }

  // A failed save is passed on to the caller
  public void save(QueryModelHDO qm) throws HibernateException, SQLException {

    Session s = null;
    try {
      s = sf.openSession();      
      // saveOrUpdateCopy writes qm's state onto a persistent instance; its return value is
      // discarded, so qm is left as the caller passed it.
      s.saveOrUpdateCopy(qm);
      // The flush must come before the commit so that the pending SQL actually runs inside the
      // committed transaction.
      s.flush();
      s.connection().commit();
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
      // Unlike the lookups, save rethrows after printing, so the caller learns of the failure.
      throw he;
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
      throw sqle;
    }
    finally {
      if ( s != null ) {
        try {
          s.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
  
}
