/*
 * Keeps the pending-review list as the items of a folder named /ReviewPending, owned by a system
 * agent called System; each operation looks up or creates both through DataHelper. submit works in
 * the caller's session, while remove and the size refresh open their own session from the
 * INodeSessionFactory bean, so setApplicationContext must have run before them. An in-memory
 * counter mirrors the folder's item count: init loads it from the folder, and submit and remove
 * move it by one after their commit. DataHelper and Hibernate failures, and SQL failures on
 * commit, are rewrapped as ReviewException.
 */
package com.galmetro.ia.review.impl;

import com.galmetro.ia.folder.FolderHDO;
import com.galmetro.ia.folder.FolderItemHDO;
import com.galmetro.ia.identity.PartyHDO;
import com.galmetro.ia.review.ReviewException;
import com.galmetro.ia.review.ReviewService;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public class ReviewServiceImpl implements  ReviewService, ApplicationContextAware , ApplicationListener {

  /**
   * Source of the session factory bean; null until Spring calls setApplicationContext.
   */
  private ApplicationContext ctx = null; 
  public static Log log =LogFactory.getLog(ReviewServiceImpl.class);
  /**
   * Cached item count, changed only by init, submit and remove, so folder changes made outside
   * this class show up only after init runs again.
   */
  private long review_list_size = 0;

  public ReviewServiceImpl() {
    log.info("New ReviewServiceImpl");
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx= ctx;
  }

  public boolean submit(Object object_to_review, Session sess) throws ReviewException {
    log.debug("Submission for review : "+object_to_review);
    try {
      PartyHDO owner = DataHelper.lookupOrCreateSystemAgent(sess,"System");
      FolderHDO folder = DataHelper.lookupOrCreateFolder(sess, owner, "/ReviewPending");
      // The new item joins the folder's collection and is saved itself, so both the item row and
      // the folder's membership are written at flush.
      FolderItemHDO new_item = new FolderItemHDO(folder,object_to_review);
      folder.getFolderItems().add(new_item);
      sess.save(new_item);
      sess.saveOrUpdate(folder);
      // Flush sends pending SQL to the JDBC connection, which is then committed directly, so any
      // other work pending on the caller's session connection is committed with it.
      sess.flush();
      sess.connection().commit();
      // Reached only after a successful commit; an exception leaves the counter unchanged.
      review_list_size++;
    }
    catch(DataHelperException dhe) {
      throw new ReviewException("Problem adding record to review pending folder",dhe);
    }
    catch(SQLException sqle) {
      throw new ReviewException("Problem adding record to review pending folder",sqle);
    }
    catch(HibernateException he) {
      throw new ReviewException("Problem adding record to review pending folder",he);
    }
    return true;
  }

  public void remove(int index) throws ReviewException {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      // A fresh session, separate from any caller's session, closed in the finally block.
      sess = factory.openSession();
      PartyHDO owner = DataHelper.lookupOrCreateSystemAgent(sess,"System");
      FolderHDO folder = DataHelper.lookupOrCreateFolder(sess, owner, "/ReviewPending");
      // Takes the entry at position index out of the folder's items and deletes it; the folder is
      // then saved so its reduced membership is written at flush.
      Object folder_item = folder.getFolderItems().remove(index);
      sess.delete(folder_item);
      sess.saveOrUpdate(folder);
      sess.flush();
      sess.connection().commit();
      review_list_size--;
    }
    catch(DataHelperException dhe) {
      throw new ReviewException("Problem adding record to review pending folder",dhe);
    }
    catch(HibernateException he) {
      throw new ReviewException("Problem adding record to review pending folder",he);
    }
    catch(SQLException sqle) {
      throw new ReviewException("Problem adding record to review pending folder",sqle);
    }
    finally {
      // A close failure is only logged, so it cannot replace an exception already thrown from the
      // try block.
      try {
        sess.close();
      }
      catch(Exception e) {
        log.warn("Problem closing connection",e);
      }
    }
  }

  /**
   * Returns the cached count without touching the database.
   */
  public long getReviewListSize() throws ReviewException {
    return review_list_size;
  }

  /**
   * Seeds the counter from the folder; a failure is printed and swallowed, leaving the previous
   * value, which is zero on the first call, so startup carries on.
   */
  public void init() {
    log.debug("init");
    try {
      refreshReviewListSize();
    }
    catch(ReviewException re) {
      re.printStackTrace();
    }
  }

  private void refreshReviewListSize() throws ReviewException {
    log.debug("refreshReviewListSize");
    Session session = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      session = factory.openSession();
      PartyHDO owner = DataHelper.lookupOrCreateSystemAgent(session,"System");
      FolderHDO folder = DataHelper.lookupOrCreateFolder(session, owner, "/ReviewPending");
      // Example: a folder already holding 3 items sets the counter to 3, and the next submit makes
      // it 4.
      review_list_size=folder.getFolderItems().size();
    }
    catch(DataHelperException dhe) {
      throw new ReviewException("Problem locating review pending folder",dhe);
    }
    catch(HibernateException he) {
      throw new ReviewException("Problem locating review pending folder",he);
    }
    finally {
      try {
        session.close();
      }
      catch(Exception e) {
        log.warn("Problem closing connection",e);
      }
    }
  }

  /**
   * Only logs: a close is logged as shutdown and a refresh does nothing, so the counter is not
   * reloaded on refresh.
   */
  public void onApplicationEvent(ApplicationEvent evt) {
    log.debug("Spring event : "+evt);
    if ( evt instanceof ContextClosedEvent ) {
      log.info("Shutdown");
    }
    else if ( evt instanceof ContextRefreshedEvent) {
    }
  }
}
