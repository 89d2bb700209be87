/*
 * Contract for adding objects to a pending-review list within a caller's Hibernate session,
 * reading the list size and removing entries by position.
 */
package com.galmetro.ia.review;

import net.sf.hibernate.Session;

public interface ReviewService {

  public boolean submit(Object object_to_review, Session sess) throws ReviewException;
  public long getReviewListSize() throws ReviewException;
  public void remove(int index) throws ReviewException;

}
