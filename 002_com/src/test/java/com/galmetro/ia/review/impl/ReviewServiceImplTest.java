/*
 * Builds a review service by hand from the default Spring context and follows its count of pending
 * items as two new resources are submitted and one is removed. A second service initialised from
 * the same context must report the same count, so the count comes from the stored review folder
 * rather than from the first instance. The test ends by submitting a resource to the
 * classification service.
 */
package com.galmetro.ia.review.impl;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.auto_classifier.ClassificationService;
import com.galmetro.ia.auto_classifier.impl.ClassificationServiceImpl;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.review.ReviewService;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ReviewServiceImplTest {

  @Test
  public void reviewItemsAreKeptInTheSystemFolder() throws Exception {
    TestDatabase.reset();
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("DefaultApplicationContext.xml");
    try {
      ReviewServiceImpl impl = new ReviewServiceImpl();
      impl.setApplicationContext(ctx);
      // init runs after the context is set, and the count starts at 0 on the reset database.
      impl.init();
      ReviewService review = impl;
      assertEquals(0, review.getReviewListSize());

      Session sess = ((SessionFactory) ctx.getBean("INodeSessionFactory")).openSession();
      GenericResourceHDO first = new GenericResourceHDO();
      first.setTitle("First");
      // Hibernate's save gives the resource its id before it is submitted for review.
      sess.save(first);
      review.submit(first, sess);
      GenericResourceHDO second = new GenericResourceHDO();
      second.setTitle("Second");
      sess.save(second);
      review.submit(second, sess);
      sess.close();
      assertEquals(2, review.getReviewListSize());

      // Removal is by position; removing index 0 leaves one of the two items.
      review.remove(0);
      assertEquals(1, review.getReviewListSize());
      // A new service counts what the folder holds.
      ReviewServiceImpl again = new ReviewServiceImpl();
      again.setApplicationContext(ctx);
      again.init();
      assertEquals(1, again.getReviewListSize());

      ClassificationService classification = new ClassificationServiceImpl();
      assertTrue(classification.submit(first));
    }
    finally {
      ctx.close();
    }
  }
}
