/*
 * Caches a few system settings and keeps the search service's collection records in step with the
 * local collections. Spring supplies the context through setApplicationContext, and init, which
 * needs that context, first loads the earliest OAI timestamp and three system properties into
 * fields. It then calls syncDBCollections, which adds description and instance records for any
 * local collection the local repository lacks. Each step opens and closes its own session from the
 * INodeSessionFactory bean, and the getters only return the cached fields, which are null until
 * refreshData has stored them.
 */
package com.galmetro.ia.util;

import com.galmetro.ia.resources.CollectionHDO;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dallanex.ServiceDirectory.CollectionDescriptionDBO;
import org.dallanex.ServiceDirectory.CollectionInstanceDBO;
import org.dallanex.search.provider.iface.SearchServiceDescriptionDBO;

public class SystemInformation implements org.springframework.context.ApplicationContextAware  {
  /**
   * Spring sets this before init; refreshData and syncDBCollections both fetch beans from it.
   */
  private org.springframework.context.ApplicationContext ctx = null;
  public static Log log = LogFactory.getLog(SystemInformation.class);
  private Timestamp earliest_oai_timestamp = null;
  private String system_name = null;
  private String admin_email = null;
  private String oai_repository_identifier = null;

  public SystemInformation()
  {
    log.info("New SystemInformation");
  }


  public void setApplicationContext(org.springframework.context.ApplicationContext ctx)
  {
    this.ctx=ctx;
  }

  /**
   * A failure is logged as a warning, and any field not yet reached keeps its earlier value, which
   * is null on a first run.
   */
  private void refreshData() {
    log.debug("refreshData");
    Session session = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      session = factory.openSession();

      earliest_oai_timestamp = DataHelper.getEarliestOAITimestamp(session);
      system_name = DataHelper.getSystemProperty(session,"SystemName","def-iNode");
      admin_email = DataHelper.getSystemProperty(session,"AdminEmail","def-iNode");
      oai_repository_identifier = DataHelper.getSystemProperty(session,"OAIRepositoryIdentifier", null);
      log.debug("earliest_oai_timestamp = "+earliest_oai_timestamp);
      log.debug("system_name = "+system_name);
      log.debug("admin_email = "+admin_email);
    }
    catch ( DataHelperException dhe )
    {
      log.warn("Problem",dhe);
    }
    catch ( HibernateException he )
    {
      log.warn("Problem",he);
    }
    finally {
      try {
        // This close runs on every outcome; if no session was opened, the resulting exception is
        // caught and logged as a closing problem.
        session.close();
      }
      catch(Exception e) {
        log.warn("Problem closing connection",e);
      }
    }

  }
  
  public Timestamp getEarliestOAITimestamp()
  {
    return earliest_oai_timestamp;
  }
  
  public String getSystemName()
  {
    return system_name;
  }

  public String getAdminEmail()
  {
    return admin_email;
  }

  public String getOAIRepositoryIdentifier()
  {
    return oai_repository_identifier;
  }

  /**
   * Both steps need the context, so init must come after setApplicationContext; each step catches
   * its own failures, so a failed refresh does not stop the sync.
   */
  public void init()
  {
    refreshData();
    syncDBCollections();
  }

  public void syncDBCollections()
  {
    log.debug("syncDBCollections");
    Session session = null;
    try 
    {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      session = factory.openSession();
      SearchServiceDescriptionDBO local_repository = DataHelper.getLocalRepository(session);

      // Without a local repository record nothing is changed, and only an error is logged.
      if ( local_repository != null )
      {


        List l = session.find("from c in class com.galmetro.ia.resources.CollectionHDO");
  
        Iterator collection_iterator = l.iterator();
  
        while ( collection_iterator.hasNext() )
        {
          CollectionHDO coll = (CollectionHDO) collection_iterator.next();
          log.debug("Checking "+coll.getName()+" has an entry in the DallaNex Search Table");
          boolean found = false;
  
          // A collection is matched when an instance's local id equals its name, and instances
          // with a null local id never match; the scan runs to the end, but one match is enough.
          Iterator instance_iterator = local_repository.getInstances().iterator();
          while ( instance_iterator.hasNext() )
          {
            CollectionInstanceDBO ci = (CollectionInstanceDBO) instance_iterator.next();
  
            if ( ( ci.getLocalId() != null ) && ( ci.getLocalId().equals(coll.getName()) ) )
            {
              found=true;
            }
          }
  
          if ( !found )
          {
            log.info("No Local CollectionDescription Record found for local collection "+coll.getName());
  
            CollectionDescriptionDBO new_cd = new CollectionDescriptionDBO();
            // Both new records share a code built from the collection name, so collection
            // "archives" gives "INODE-LOCAL/archives".
            new_cd.setCode("INODE-LOCAL/"+coll.getName());
            new_cd.setCollectionName(coll.getName());
            session.save(new_cd);
  
            CollectionInstanceDBO new_ci = new CollectionInstanceDBO();
            new_ci.setCode("INODE-LOCAL/"+coll.getName());
            new_ci.setLocalId(coll.getName());
            new_ci.setCollectionDescription(new_cd);
            new_ci.setProfile("bath");
            new_ci.setSearchServiceDescription(local_repository);
            // Adding the instance to the repository's in-memory set also means a later collection
            // with the same name in this loop finds it and creates no duplicate.
            local_repository.getInstances().add(new_ci);
            session.update(local_repository);
  
            // Whenever a new collection_instance is added, also add a new database driver mapping to the QMToSQL iNodeAccessPoints database
            com.galmetro.sql.qm_to_sql.QMToSQLDatabaseConfig cfg = (com.galmetro.sql.qm_to_sql.QMToSQLDatabaseConfig) ctx.getBean("iNodeAccessPoints");
            // The access-point mapping is added to the bean at once, while the records above reach
            // the database only at the commit after the loop.
            cfg.addDatabaseMapping(coll.getName(),"Resource",coll.getName());
          }
        }  

        session.flush();
        // One flush and commit cover every record added in this run.
        session.connection().commit();
      }
      else
      {
        log.error("No local reposiory record found");
      }
    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
    catch ( java.sql.SQLException sqle )
    {
      sqle.printStackTrace();
    }
    finally 
    {
      try {
        session.close();
      }
      catch ( Exception e ) {
        log.warn("Problem closing connection",e);
      }
    }

  }
}
