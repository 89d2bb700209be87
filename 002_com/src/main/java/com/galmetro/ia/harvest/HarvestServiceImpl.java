/*
 * Runs harvest tasks on a background thread that Spring starts once the bean's properties are set.
 * run() creates a fixed thread pool and then repeats a polling pass every 60 seconds until
 * shutdown() clears the flag and wakes it. Each pass loads the pending tasks and, where asked,
 * empties the task's target collection first. It then stamps the task with a fresh VMID, commits,
 * and submits the job the task builds. runNow submits a single task to the same pool, so it needs
 * run() to have created the pool first.
 */
package com.galmetro.ia.harvest;

import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.util.CollectionDeleteUtility;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.rmi.dgc.VMID;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Implementation of the HarvestService.
 *
 */
public class HarvestServiceImpl extends Thread implements HarvestService, ApplicationContextAware, InitializingBean, ApplicationListener {

  /**
   * Controls the run() loop. shutdown() clears it and wakes the loop.
   */
  private volatile boolean running = true;
  /**
   * Stays null until run() creates it, and is shared by the polling loop and runNow.
   */
  private ExecutorService thread_pool = null;
  private ApplicationContext ctx = null;
  /**
   * run() reads this once when it creates the pool, so a change only counts if made before
   * afterPropertiesSet starts the thread.
   */
  private int thread_pool_size = 1;

  public static Log log = LogFactory.getLog(HarvestServiceImpl.class);


  public HarvestServiceImpl() {
    System.err.println("New HarvestServiceImpl");
  }

  public HarvestServiceImpl(int thread_pool_size) {
    System.err.println("New HarvestServiceImpl");
    this.thread_pool_size = thread_pool_size;
  }

  public void setThreadPoolSize(int size) {
    thread_pool_size = size;
  }

  public int getThreadPoolSize() {
    return thread_pool_size;
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }

  public void run() {
    log.debug("HarvestService running....");

    thread_pool = Executors.newFixedThreadPool(thread_pool_size);
    while ( running ) {
      queueOutstandingTasks();
      try {
        synchronized(this) {
          // wait needs this object's monitor; shutdown() holds the same monitor to call notifyAll,
          // which ends the 60 second sleep early.
          wait(60000);
        }
      }
      catch ( InterruptedException ie ) {
        // An interrupt is only printed; the loop goes on unless running has been cleared.
        ie.printStackTrace();
      }
    }

    // Submitted jobs still run to the end, but no new ones are accepted.
    thread_pool.shutdown();
  }

  /**
   * Opens its own Hibernate session for each pass and closes it in finally, whatever happens.
   */
  public void queueOutstandingTasks() {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();
      Date now = new Date();
      // Asks for the tasks pending as of this moment.
      List l = DataHelper.getPendingHarvestTasks(sess, now);
      Iterator it = l.iterator();
      while ( it.hasNext() ) {
        SynchronizationTaskHDO task = (SynchronizationTaskHDO) it.next();
        log.debug("Processing sync task...."+task.getId());

        // Only a flag equal to 1 triggers the wipe; null or any other value leaves the collection
        // as it is.
        if ( ( task != null ) && 
             ( task.getDeleteBeforeHarvest() != null ) &&
             ( task.getDeleteBeforeHarvest().compareTo(new Integer(1)) == 0 ) ) {
          log.debug("Deleting collection contents before harvest");
          // Clear the flag and the harvest range, then empty the target collection
          task.setDeleteBeforeHarvest(new Integer(0));
          task.setHarvestFrom(null);
          task.setHarvestTo(null);
          CollectionDeleteUtility cdu = new CollectionDeleteUtility();
          log.debug("HarvestServiceImpl > looking up collection "+task.getRecordPublicationCollectionId()+" for deletion of contents");
          // The collection is created if it is missing, so the delete call always gets an id and a
          // name.
          CollectionHDO col = DataHelper.lookupOrCreateCollection(sess, task.getRecordPublicationCollectionId());
          log.debug("HarvestServiceImpl > calling CollectionDeleteUtility.deleteCollection with parameters "+col.getId().toString()+", "+col.getName());
          cdu.deleteCollection(sess, col.getId().toString(), col.getName());
          // A web task also forgets the pages it crawled, so that its crawl stores every page again
          if ( task instanceof WebSynchronizationTaskHDO ) {
            ((WebSynchronizationTaskHDO) task).getResources().clear();
          }
        }

        // before we submit this job, note its identifier into the queued_by field

        String task_id = new VMID().toString();

        log.debug("HarvestServiceImpl > setting job queued by to "+task_id);
        // The update carries this id together with any cleared flag and harvest range. It is
        // flushed and committed through the session's JDBC connection before the job is submitted,
        // so these changes are stored before the job starts.
        task.setQueuedBy(task_id);
        sess.update(task);
        sess.flush();
        sess.connection().commit();

        log.debug("Submitted to thread pool");
        // When every pool thread is busy, the fixed pool queues the job until one is free.
        thread_pool.submit(task.createJob(ctx, this));
      }
    }
    catch ( HibernateException he ) {
      // Any of these exceptions ends the pass, so tasks later in the list are not submitted in
      // this pass.
      he.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
    }
    finally {
      try {
        if ( sess != null ) sess.close();
      }
      catch ( Exception e ) {
      }
      log.debug("queueOutstandingTasks completed");
    }
  }

  public void afterPropertiesSet() throws Exception {
    // Starts the polling thread once Spring has set the properties, so setThreadPoolSize and
    // setApplicationContext have to come first.
    start();
  }

  /**
   * Synchronized so that notifyAll can wake the waiting run() loop at once.
   */
  public synchronized void shutdown() {
    running = false;
    notifyAll();
  }

  /**
   * Unlike the polling pass, this neither stamps queued_by nor applies the delete-before-harvest
   * flag; it only loads the task and submits its job.
   */
  public void runNow(long task_id, Observer observer) {
    log.debug("invoke task "+task_id+" now, observer="+observer);
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();
      SynchronizationTaskHDO task = DataHelper.getHarvestTask(sess, new Long(task_id));
      if ( task != null ) {
        thread_pool.submit(task.createJob(ctx, this));
      }
      else {
        log.warn("Unable to lookup harvest task "+task_id);
      }
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    finally {
      log.debug("Closing session");
      try {
        if ( sess != null ) sess.close();
      }
      catch ( Exception e ) {
      }
    }
  }

  /**
   * Only logs the completion; no task state is changed here.
   */
  public void notifyComplete(Long id, Date timestamp) {
    log.debug("Task "+id+" is complete");
  }

  public void onApplicationEvent(ApplicationEvent evt) {
    log.debug("Spring event : "+evt);
    // A closing context is only logged; the polling loop keeps running until shutdown() is called.
    if ( evt instanceof ContextClosedEvent ) {
      log.info("Shutdown");
    }
    else if ( evt instanceof ContextRefreshedEvent ) {
    }
  }
}
