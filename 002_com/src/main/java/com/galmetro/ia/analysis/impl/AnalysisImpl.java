/*
 * Implements the analysis service: the Spring context is injected, and analyseCollection takes the
 * session factory bean from it, opens a session, looks up the collection by numeric id and runs
 * five count queries through getCount. The counts are written into the collection's statistics
 * entries and its resource total, stamped with the analysis time, then saved, flushed and
 * committed. The session lives in a field shared with getCount, so getCount only works while
 * analyseCollection has a session open. Failures are printed and not rethrown, so callers never
 * receive an AnalysisException.
 */
package com.galmetro.ia.analysis.impl;

import com.galmetro.ia.analysis.AnalysisException;
import com.galmetro.ia.analysis.AnalysisService;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.util.DataHelper;

import java.util.Date;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Scans a collection and records how many of its resources have a URL, description, preview and title.
 */
public class AnalysisImpl implements AnalysisService, ApplicationContextAware {

  public static Log log = LogFactory.getLog(AnalysisImpl.class);

  private ApplicationContext ctx = null;
  /**
   * Opened at the start of analyseCollection and closed in its finally block.
   */
  private Session hibernate_session = null;

  /**
   * Each count query binds the collection id as its only parameter.
   */
  private String records_query = 
    "select count(r) from com.galmetro.ia.resources.ResourceHDO r where r.collection.id = ? ";

  private String resource_query = 
    "select count(r) from com.galmetro.ia.resources.ResourceHDO r where r.collection.id = ? and r.URL is not null";

  private String desc_query = 
    "select count(r) from com.galmetro.ia.resources.ResourceHDO r where r.collection.id = ? and r.description is not null";

  private String preview_query = 
    "select count(r) from com.galmetro.ia.resources.ResourceHDO r where r.collection.id = ? and r.preview is not null";

  private String title_query = 
    "select count(r) from com.galmetro.ia.resources.ResourceHDO r where r.collection.id = ? and r.title is not null";

  /**
   * setApplicationContext must have run first, since the session factory comes from the context.
   */
  public void analyseCollection(String collection_id) throws AnalysisException  {
    log.debug("ANALYSING COLLECTION "+collection_id);
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // The id string is parsed as a long, so "42" looks up collection 42; a non-numeric id throws
      // and lands in the generic catch.
      CollectionHDO collection = DataHelper.lookupCollectionByID(hibernate_session, new Long(Long.parseLong(collection_id)));

      Integer records = new Integer(0);
      Integer resource = new Integer(0);
      Integer desc = new Integer(0);
      Integer preview = new Integer(0);
      Integer title = new Integer(0);

      // An unknown id leaves the defaults unused and saves nothing.
      if ( collection != null ) {
        // Count with queries against the resources table rather than loading the collection's resources.
        records = getCount(records_query, collection.getId());
        resource = getCount(resource_query, collection.getId());
        desc = getCount(desc_query, collection.getId());
        preview = getCount(preview_query, collection.getId());
        title = getCount(title_query, collection.getId());

        // Old values are removed before the new counts are stored as strings.
        collection.getStatistics().remove("records_with_resource");
        collection.getStatistics().remove("records_with_desc");
        collection.getStatistics().remove("records_with_preview");
        collection.getStatistics().remove("records_with_title");

        collection.getStatistics().put("records_with_resource", resource.toString());
        collection.getStatistics().put("records_with_desc", desc.toString());
        collection.getStatistics().put("records_with_preview", preview.toString());
        collection.getStatistics().put("records_with_title", title.toString());

        collection.setDate_of_analysis(new Date(System.currentTimeMillis()));
        // The total record count goes into the collection's resource field, not into the
        // statistics entries.
        collection.setResources(records);

        // The changes reach the database only through this save, the flush and the commit on the
        // underlying connection, in that order.
        hibernate_session.saveOrUpdate(collection);
        hibernate_session.flush();
        hibernate_session.connection().commit();
      }
    }
    catch ( BeansException be )
    {
      be.printStackTrace();
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    finally {
      try {
        // Close errors are ignored, including the case where getBean failed and no session was
        // opened.
        hibernate_session.close();
      }
      catch ( Exception e) {
      }
    }
  }

  /**
   * Runs a count query with the id bound as a Long and returns the first result cast to Integer,
   * or null if the query returns null.
   */
  private Integer getCount(String hql, Long id)
    throws HibernateException
  {
    Integer ret = null;
    List res = hibernate_session.find(hql,
                                      new Object[] {
                                                     id
                                                   },
                                      new Type[] {
                                                   Hibernate.LONG
                                                 }
                                     );
    if ( res != null ) {
      ret = (Integer) res.get(0);
    }

    return ret;
  }

  public void analyseAllCollections() throws AnalysisException
  {
  }

  public void init() {
    log.debug("AnalysisImpl.init()");
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }
}
