/*
 * Harvests one OAI-PMH synchronization task. run() asks the repository for its granularity and
 * earliest datestamp, builds a from/until window, lists records and submits each record's metadata
 * to the SubmissionService bean. Progress is saved after every record through short-lived
 * Hibernate sessions that reload the task by id, so the in-memory task field is only read. On
 * success harvestFrom moves to the until date, the resumption token is cleared, the task is
 * released and HarvestService is notified. After an OAI error the error text is stored and the
 * task released; other exceptions only store the error text.
 */
package com.galmetro.ia.oai_harvest.service;

import com.galmetro.ia.harvest.HarvestJob;
import com.galmetro.ia.harvest.HarvestService;
import com.galmetro.ia.metadata_submission.MetadataSubmissionService;
import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Node;

import uiuc.oai.OAIException;
import uiuc.oai.OAIRecord;
import uiuc.oai.OAIRecordList;
import uiuc.oai.OAIRepository;

public class OAIHarvestJob extends HarvestJob {
  /**
   * Source of base URL, id, prefix, set spec, window and interval; writes go to freshly loaded
   * copies, so its harvestFrom keeps the value it had when the job was built.
   */
  private OAISynchronizationTaskHDO task = null;
  private ApplicationContext ctx = null;
  private HarvestService harvest_svc = null;
  /**
   * Counts non-null records for log messages only and is never reset, so a second run() on the
   * same job continues the count.
   */
  private int records_processed = 0;
  private MetadataSubmissionService svc = null;
  private static Log log = LogFactory.getLog(OAIHarvestJob.class);

  /**
   * The SubmissionService bean is looked up here, so a failed lookup fails construction rather
   * than run().
   */
  public OAIHarvestJob(OAISynchronizationTaskHDO task, ApplicationContext ctx, HarvestService harvest_svc) {
    this.task = task;
    this.ctx = ctx;
    this.harvest_svc = harvest_svc;

    try {
      svc = (MetadataSubmissionService) ctx.getBean("SubmissionService");
    } catch (Throwable e) {
      throw e;
    }
  }

  public void run() {
    log.info("Running OAI Job - " + task.getBaseURL());
    try {
      // If harvestTo == null then use now
      Date until_date = task.getHarvestTo();
      if (until_date == null) {
        until_date = new Date();
      }

      String untild = null, fromd = null;

      // Talk to the repository to see if we can ask it for a suitable format date and initial sync point
      OAIRepository repository = new OAIRepository();
      repository.setValidation(2);
      repository.setBaseURL(task.getBaseURL());

      // Both values are fetched before any record is listed; the granularity decides the date
      // pattern below.
      String granularity = repository.getGranularity();
      String earliest_datestamp_from_repo = repository.getEarliestDatestamp();

      SimpleDateFormat formatter = null;
      if (granularity != null) {
        // Only this second-level granularity, matched case-insensitively, gets full UTC
        // timestamps; any other value falls back to yyyy-MM-dd in the JVM's default time zone.
        if (granularity.equalsIgnoreCase("YYYY-MM-DDThh:mm:ssZ")) {
          // Full date and time, in UTC
          formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
          formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        } else {
          // Just date
          formatter = new SimpleDateFormat("yyyy-MM-dd");
        }
      } else {
        // this should never happen, but if it does default to the simple case.
        formatter = new SimpleDateFormat("yyyy-MM-dd");
      }

      if (task.getHarvestFrom() == null) {
        log.debug("harvestFrom is null, so using default from repository: " + earliest_datestamp_from_repo);
        // The repository's earliest datestamp is used as returned, without reformatting to the
        // chosen pattern.
        fromd = earliest_datestamp_from_repo;
      } else {
        fromd = formatter.format(task.getHarvestFrom());
      }

      if (until_date != null) {
        untild = formatter.format(until_date);
      }

      // Repository name and admin email are saved in their own session before listing, so they
      // persist even if listing fails.
      updateRepositoryData(task.getId(), repository.getRepositoryName(), repository.getAdminEmail());

      log.debug("OAI Sync " + repository.getBaseURL() + " " + task.getMetadataPrefix() + " " + fromd + " " + untild);
      OAIRecordList record_list = repository.listRecords(task.getMetadataPrefix(), untild, fromd, task.getSetSpec());
      log.debug("Got record List from " + repository.getBaseURL());
      boolean stop = false;
      if (record_list != null) {
        // The loop ends when the list runs out or after an OAIException on a record; a
        // SubmissionException is logged and the loop moves on to the next record.
        while (record_list.moreItems() && (!stop)) {
          OAIRecord record = record_list.getCurrentItem();
          try {
            if (record != null) {
              // The pre-increment sits in the log argument, which is built whatever the log level,
              // so only non-null records advance the count.
              log.debug("Processing record #" + (++records_processed) + " : " + record);
              Node metadata_record = record.getMetadata();
              log.debug("Submitting document, node=" + metadata_record);
              // Each record goes into the task's record publication collection, with the source
              // text carrying the task's base URL.
              svc.submit(record.getIdentifier(), record.getMetadataPrefix(), record.getDatestamp(),
                  "OAISyncTask, baseURL=" + task.getBaseURL(),
                  "PublisherIdentity",
                  "PublisherCredentials", task.getRecordPublicationCollectionId(), metadata_record, null);
            } else {
              log.warn("NULL RECORD!");
            }
          } catch (OAIException ex) {
            storeException(task.getId(), ex.toString());
            updateAfterOAIException(task.getId());
            log.warn("OAI Problem", ex);
            stop = true;
          } catch (SubmissionException se) {
            log.warn("Record Import Failed", se);
          } finally {
            log.debug("done move next");
            // moveNext sits in finally so a failed record still advances the cursor; an exception
            // thrown by moveNext itself escapes to the outer catches.
            record_list.moveNext();
          }
          log.debug("Updating from date with resumption token supplied");
          // Each step keeps harvestFrom where the window began and stores the current resumption
          // token. While the token is non-null the task stays queued and nextDue is unchanged.
          updateFromDate(task.getId(), task.getHarvestFrom(), repository.getRequestResumptionToken(), task.getInterval());
        }
      } else {
        log.warn("record list was null");
      }

      // After an OAI error the window is left to be harvested again; the error was stored and the
      // task released above.
      if (!stop) {
        log.info("OAI Task complete, updating database from date, nulling resumption token");
        // Only reached without a record-level OAIException: harvestFrom becomes until_date and the
        // null token releases the task, so with an interval of 3600 nextDue lands one hour from
        // now.
        updateFromDate(task.getId(), until_date, null, task.getInterval());
        harvest_svc.notifyComplete(task.getId(), new Date());
      }
    } catch (OAIException oai_exception) {
      log.warn("Problem", oai_exception);
      storeException(task.getId(), oai_exception.toString());
      updateAfterOAIException(task.getId());
    } catch (Exception e) {
      log.warn("Problem", e);
      storeException(task.getId(), e.toString());
    } finally {
      log.info("OAI Job Complete - " + task.getBaseURL());
    }
  }

  /**
   * Releases the task after an OAI error without touching harvestFrom or the resumption token,
   * which keep their last stored values.
   */
  private void updateAfterOAIException(Long task_id) {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      // Each helper reloads the task by class name and id in a fresh session; when none is found
      // nothing is written.
      OAISynchronizationTaskHDO task = (OAISynchronizationTaskHDO) DataHelper.genericObjectById(sess, "com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO", task_id.toString());
      if (task != null) {
        task.setQueuedBy(null);
        // The interval is in seconds: 600 puts nextDue ten minutes after now. It must be non-null,
        // since longValue() is called on it.
        task.setNextDue(new Date(System.currentTimeMillis() + (task.getInterval().longValue() * 1000)));
        sess.update(task);
        sess.flush();
        sess.connection().commit();
      }
    } catch (HibernateException he) {
      he.printStackTrace();
      log.warn("Problem:", he);
    } catch (DataHelperException dhe) {
      dhe.printStackTrace();
      log.warn("Problem:", dhe);
    } catch (SQLException sqle) {
      sqle.printStackTrace();
      log.warn("Problem:", sqle);
    } finally {
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Failures here are printed only, not logged or rethrown, so run() carries on with the harvest.
   */
  private void updateRepositoryData(Long task_id, String repository_name, String admin_email) {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      OAISynchronizationTaskHDO task = (OAISynchronizationTaskHDO) DataHelper.genericObjectById(sess, "com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO", task_id.toString());
      if (task != null) {
        task.setRepositoryName(repository_name);
        task.setAdminEmail(admin_email);
        sess.update(task);
        sess.flush();
        sess.connection().commit();
      }
    } catch (HibernateException he) {
      he.printStackTrace();
    } catch (DataHelperException dhe) {
      dhe.printStackTrace();
    } catch (SQLException sqle) {
      sqle.printStackTrace();
    } finally {
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * Writes lastError alone; queuedBy and nextDue are left for the caller to handle.
   */
  private void storeException(Long task_id, String error_report) {
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      OAISynchronizationTaskHDO task = (OAISynchronizationTaskHDO) DataHelper.genericObjectById(sess, "com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO", task_id.toString());
      if (task != null) {
        task.setLastError(error_report);
        sess.update(task);
        sess.flush();
        sess.connection().commit();
      }
    } catch (HibernateException he) {
      he.printStackTrace();
    } catch (DataHelperException dhe) {
      dhe.printStackTrace();
    } catch (SQLException sqle) {
      sqle.printStackTrace();
    } finally {
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }

  /**
   * harvestFrom and the token are written on every call; only a null token also clears queuedBy
   * and sets nextDue to now plus the interval in seconds.
   */
  private void updateFromDate(Long task_id, Date from, String resumption_token, Long interval) {
    log.debug("Updating from date");
    Session sess = null;
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      sess = factory.openSession();

      OAISynchronizationTaskHDO task = (OAISynchronizationTaskHDO) DataHelper.genericObjectById(sess, "com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO", task_id.toString());
      if (task != null) {
        task.setHarvestFrom(from);
        task.setResumptionToken(resumption_token);
        if (resumption_token == null) {
          log.debug("RESUMPTION TOKEN NULL - setting queued_by = null");
          task.setQueuedBy(null);
          task.setNextDue(new Date(System.currentTimeMillis() + (interval.longValue() * 1000)));
        }
        sess.update(task);
        sess.flush();
        sess.connection().commit();
      }
    } catch (HibernateException he) {
      he.printStackTrace();
    } catch (DataHelperException dhe) {
      dhe.printStackTrace();
    } catch (SQLException sqle) {
      sqle.printStackTrace();
    } finally {
      try {
        if (sess != null) {
          sess.close();
        }
      } catch (Exception e) {
      }
    }
  }
}
