/*
 * Holds the stored settings of one harvest task: where its records are published, when it is next
 * due, its interval and its optional harvest date range. HarvestServiceImpl reads and resets the
 * delete flag and the date range, and writes queued_by before handing the task to its thread pool.
 * Each concrete subclass supplies createJob, which turns the task into a runnable, observable
 * HarvestJob.
 */
package com.galmetro.ia.harvest;

import java.util.Date;

import org.springframework.context.ApplicationContext;

public abstract class SynchronizationTaskHDO {

  private Long id;
  private String record_publication_service_id;
  private String record_publication_collection_id;
  private String default_term_authority;
  private String description;
  private Date next_due;
  /**
   * Set to a fresh VMID string by the polling pass each time the task is queued.
   */
  private String queued_by;
  /**
   * Both limits start null, and the delete-before-harvest path sets them back to null.
   */
  private Date harvest_from = null;
  private Date harvest_to = null;
  /**
   * 7 days × 24 hours × 3600 seconds gives 604800.
   */
  private Long interval = new Long(604800L); // one week, in seconds
  /**
   * Protected, so subclasses can read the script directly.
   */
  protected String task_script = null;
  /**
   * Null by default, which the polling pass treats the same as 0: no wipe.
   */
  private Integer delete_before_harvest = null;

  public SynchronizationTaskHDO() {
  }

  /**
   * Sets only the two publication ids; every other field keeps its default, including the one week
   * interval.
   */
  public SynchronizationTaskHDO(String record_publication_service_id, String record_publication_collection_id) {
    this.record_publication_service_id = record_publication_service_id;
    this.record_publication_collection_id = record_publication_collection_id;
  }

  /**
   * 1 = true = When task now due, delete all records in target collection before harvesting.
   */
  public Integer getDeleteBeforeHarvest() { return delete_before_harvest; }
  /**
   * After a wipe, the polling pass sets this to 0 so that the next run does not delete again.
   */
  public void setDeleteBeforeHarvest(Integer delete_before_harvest) { this.delete_before_harvest = delete_before_harvest; }

  public Long    getId() { return id; }
  public void    setId(Long id) { this.id = id; }

  public Date    getHarvestFrom() { return harvest_from; }
  public void    setHarvestFrom(Date harvest_from) { this.harvest_from = harvest_from; }
  public Date    getHarvestTo() { return harvest_to; }
  public void    setHarvestTo(Date harvest_to) { this.harvest_to = harvest_to; }

  public String  getRecordPublicationServiceId() { return record_publication_service_id; }
  public void    setRecordPublicationServiceId(String id) { this.record_publication_service_id = id; }

  public String  getRecordPublicationCollectionId() { return record_publication_collection_id; }
  public void    setRecordPublicationCollectionId(String id) { this.record_publication_collection_id = id; }

  /** The date this task is next due. */
  public Date    getNextDue() { return next_due; }
  public void    setNextDue(Date next_due) { this.next_due = next_due; }

  public String  getQueuedBy() { return queued_by; }
  public void    setQueuedBy(String queued_by) { this.queued_by = queued_by; }


  public Long getInterval() { return this.interval; }
  public void setInterval(Long interval) { this.interval = interval; }

  public String  getTaskScript() { return task_script; }
  public void    setTaskScript(String task_script) { this.task_script = task_script; }

  public String  getDefaultTermAuthority() { return default_term_authority; }
  public void    setDefaultTermAuthority(String default_term_authority) { this.default_term_authority = default_term_authority; }

  public String  getDescription() { return description; }
  public void    setDescription(String description) { this.description = description; }

  /** Create a Job for this sync task
   */
  abstract public HarvestJob createJob(ApplicationContext ctx, HarvestService harvest_service);

}
