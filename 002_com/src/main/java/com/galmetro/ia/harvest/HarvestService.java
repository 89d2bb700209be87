/*
 * Lets a caller run a stored task at once and report when a task is complete.
 */
package com.galmetro.ia.harvest;

import java.util.Date;
import java.util.Observer;

public interface HarvestService {
  public void runNow(long task_id, Observer observer);
  public void notifyComplete(Long id, Date timestamp);
}
