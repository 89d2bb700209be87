/*
 * Runs maintenance on a harvested collection, each call in its own Hibernate session opened from
 * the Spring bean INodeSessionFactory. deleteResources resolves the collection through DataHelper
 * and hands its id and name to CollectionDeleteUtility. setDeleteBeforeHarvest writes a flag on
 * the synchronization task found for a collection id. Both methods flush, commit through the
 * session's JDBC connection and close, and on any exception only print the stack trace, so callers
 * get no signal of failure.
 */
package com.galmetro.ia.oai_harvest.service;

import com.galmetro.ia.harvest.SynchronizationTaskHDO;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.util.CollectionDeleteUtility;
import com.galmetro.ia.util.DataHelper;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.springframework.web.context.WebApplicationContext;

public class ManageCollectionsHelper {

  public static void startDeleteThread(final String id_of_collection, final WebApplicationContext ctx) {
  }

  public static void deleteResources(String id_of_collection, WebApplicationContext ctx) {
    CollectionDeleteUtility cdu = new CollectionDeleteUtility();
    Session sess = null;
    System.out.println("deleteResources:");
    try {
      System.out.println(" in Try block");
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      CollectionHDO col = DataHelper.lookupOrCreateCollection(sess, id_of_collection);
      // The collection's numeric id goes over as a string together with its name; a null col ends
      // up in the catch below.
      cdu.deleteCollection(sess, col.getId().toString(), col.getName());

      sess.flush();
      sess.connection().commit();
      sess.close();
      // Nulling sess after a successful close keeps the finally block from closing it a second
      // time.
      sess = null;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // A failure above leaves the session open: it is closed here
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }

  public static void setDeleteBeforeHarvest(WebApplicationContext ctx, Integer value, String id_of_collection) {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      SynchronizationTaskHDO task = DataHelper.getTaskFromCollectionId(sess, id_of_collection);
      // The value is stored exactly as given; a null task throws inside the try, so nothing is
      // saved.
      task.setDeleteBeforeHarvest(value);
      sess.saveOrUpdate(task);

      sess.flush();
      sess.connection().commit();
      sess.close();
      sess = null;
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // A failure above leaves the session open: it is closed here
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }
}
