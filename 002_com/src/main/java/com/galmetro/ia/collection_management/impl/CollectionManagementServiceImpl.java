/*
 * Runs analysis and deletion for resource collections. Analysis goes through an AnalysisImpl that
 * shares this object's Spring context, and deletion of resources goes through
 * CollectionDeleteUtility. setApplicationContext must be called before any other method, because
 * every session comes from the context's "INodeSessionFactory" bean. Each method opens its own
 * Hibernate session and closes it in a finally block, and it wraps any failure in a
 * CollectionManagementException.
 */
package com.galmetro.ia.collection_management.impl;

import com.galmetro.ia.analysis.AnalysisException;
import com.galmetro.ia.analysis.impl.AnalysisImpl;
import com.galmetro.ia.collection_management.CollectionManagementException;
import com.galmetro.ia.collection_management.CollectionManagementService;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.util.CollectionDeleteUtility;
import com.galmetro.ia.util.DataHelper;

import java.util.Iterator;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Analyses and empties collections through AnalysisImpl and CollectionDeleteUtility, and removes
 * a collection record once it holds no resources.
 */
public class CollectionManagementServiceImpl implements CollectionManagementService, ApplicationContextAware {

  /**
   * Stays null until Spring calls setApplicationContext; openSession reads it.
   */
  private ApplicationContext ctx = null;
  private AnalysisImpl analysis = new AnalysisImpl();

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
    // The analyser gets the same context, so it works against the same beans as this service.
    analysis.setApplicationContext(ctx);
  }

  private Session openSession() throws HibernateException {
    return ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
  }

  public void analyseCollection(String collection_id) throws CollectionManagementException {
    try {
      // Only AnalysisException is wrapped here; other exceptions pass through unchanged.
      analysis.analyseCollection(collection_id);
    }
    catch ( AnalysisException ae ) {
      throw new CollectionManagementException("Problem analysing collection "+collection_id, ae);
    }
  }

  public void analyseAllCollections() throws CollectionManagementException {
    Session sess = null;
    try {
      sess = openSession();
      // Loads every collection and analyses each one in turn by id; the first failure ends the
      // loop and is wrapped a second time below.
      Iterator i = sess.find("from c in class com.galmetro.ia.resources.CollectionHDO").iterator();
      while ( i.hasNext() ) {
        analyseCollection(((CollectionHDO) i.next()).getId().toString());
      }
    }
    catch ( Exception e ) {
      throw new CollectionManagementException("Problem analysing collections", e);
    }
    finally {
      close(sess);
    }
  }

  public void deleteResources(String collection_id) throws CollectionManagementException {
    Session sess = null;
    try {
      sess = openSession();
      // A non-numeric id makes Long.valueOf throw, and the catch below turns that into a
      // CollectionManagementException.
      CollectionHDO collection = DataHelper.lookupCollectionByID(sess, Long.valueOf(collection_id));
      // An unknown id deletes nothing and raises no error.
      if ( collection != null ) {
        new CollectionDeleteUtility().deleteCollection(sess, collection_id, collection.getName());
      }
    }
    catch ( Exception e ) {
      throw new CollectionManagementException("Problem deleting the resources of collection "+collection_id, e);
    }
    finally {
      close(sess);
    }
  }

  public void deleteResourcesThenCollectionRecord(String collection_id) throws CollectionManagementException {
    // Resources go first, so that the count deleteCollection reads in its own new session can be
    // zero and the record can go.
    deleteResources(collection_id);
    deleteCollection(collection_id);
  }

  /**
   * Returns the number of resources the collection holds; the record is deleted only when that is
   * zero.
   */
  public Integer deleteCollection(String collection_id) throws CollectionManagementException {
    Session sess = null;
    try {
      sess = openSession();
      CollectionHDO collection = DataHelper.lookupCollectionByID(sess, Long.valueOf(collection_id));
      if ( collection == null ) {
        // Null, rather than an exception, tells the caller that no collection has that id.
        return null;
      }
      Integer resources = collection.getResources();
      // A collection that still holds resources is kept, and its count is returned; for example, 5
      // resources give 5 and no deletion, while 0 gives 0 and the record is removed.
      if ( resources.intValue() == 0 ) {
        sess.delete(collection);
        sess.flush();
        // The commit is made on the session's JDBC connection, because no Hibernate transaction is
        // begun.
        sess.connection().commit();
      }
      return resources;
    }
    catch ( Exception e ) {
      throw new CollectionManagementException("Problem deleting collection "+collection_id, e);
    }
    finally {
      close(sess);
    }
  }

  /**
   * Exceptions on close are discarded, so they cannot replace the exception or result of the
   * method that called close.
   */
  private static void close(Session sess) {
    try {
      if ( sess != null ) sess.close();
    }
    catch ( Exception e ) {
    }
  }
}
