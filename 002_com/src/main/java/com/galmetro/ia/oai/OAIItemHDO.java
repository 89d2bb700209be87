/*
 * Base record tracking when a data entry was created, last changed and deleted, so fetches can
 * select changes by time. Subclasses supply the wrapped entry. OAIHelper sets the create and entry
 * times together on creation and moves the entry time on each change. Deletion sets the delete
 * time, entry time and status.
 */
package com.galmetro.ia.oai;

import java.sql.Timestamp;

/**
 *  This class represents an OAI item linked to a data record
 */
public abstract class OAIItemHDO
{
  private Long identifier = null;
  private Timestamp create_timestamp;
  /**
   * This is moved on every tracked change, and fetch filters by this value, not by create time.
   */
  private Timestamp entry_timestamp;
  private Timestamp delete_timestamp;
  /**
   * Fetch queries select only items whose status is 0.
   */
  private int item_status = 0; // 1 = deleted

  protected void finalize()
  {
  }

  public Long getIdentifier()
  {
    return identifier;
  }

  public void setIdentifier(Long identifier)
  {
    this.identifier = identifier;
  }


  public Timestamp getCreateTimestamp()
  {
    return create_timestamp;
  }

  public void setCreateTimestamp(Timestamp create_timestamp)
  {
    this.create_timestamp = create_timestamp;
  }

  public Timestamp getEntryTimestamp()
  {
    return entry_timestamp;
  }

  public void setEntryTimestamp(Timestamp entry_timestamp)
  {
    this.entry_timestamp = entry_timestamp;
  }

  public Timestamp getDeleteTimestamp()
  {
    return delete_timestamp;
  }

  public void setDeleteTimestamp(Timestamp delete_timestamp)
  {
    this.delete_timestamp = delete_timestamp;
  }

  public int getItemStatus()
  {
    return item_status;
  }

  public void setItemStatus(int item_status)
  {
    this.item_status = item_status;
  }

  /**
   * Fetch reports this object's class name and Hibernate identifier.
   */
  abstract public Object getReferant();
}
