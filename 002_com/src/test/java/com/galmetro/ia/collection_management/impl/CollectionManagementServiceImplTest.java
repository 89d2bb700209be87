/*
 * Saves a collection with three resources through a session from the default Spring context, then
 * drives the collection management service directly. Analysis must store per-field counts and an
 * analysis date. The first deleteCollection returns 3, and only after deleteResources does it
 * return 0 and the collection disappear. Each check opens a fresh session, so it reads committed
 * rows rather than objects cached by an earlier session.
 */
package com.galmetro.ia.collection_management.impl;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.collection_management.CollectionManagementService;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.util.DataHelper;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CollectionManagementServiceImplTest {

  @Test
  public void aCollectionIsAnalysedEmptiedAndThenDeleted() throws Exception {
    TestDatabase.reset();
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("DefaultApplicationContext.xml");
    try {
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      Session sess = factory.openSession();
      CollectionHDO collection = DataHelper.lookupOrCreateCollection(sess, "Managed");
      for ( int i=0; i<3; i++ ) {
        GenericResourceHDO resource = new GenericResourceHDO();
        resource.setTitle("Resource "+i);
        // Resource 0 gets no URL, so two of the three have one: records_with_resource is 2 and
        // records_with_title is 3, and no description is set anywhere, giving 0.
        resource.setURL(i == 0 ? null : "http://example.org/"+i);
        resource.setCollection(collection);
        sess.save(resource);
      }
      sess.flush();
      // Committed through the JDBC connection so that work done outside this session can see the
      // rows.
      sess.connection().commit();
      sess.close();
      String id = collection.getId().toString();

      CollectionManagementServiceImpl impl = new CollectionManagementServiceImpl();
      // The service is built with new and handed the context here, not fetched from the context as
      // a bean.
      impl.setApplicationContext(ctx);
      CollectionManagementService service = impl;

      service.analyseCollection(id);
      sess = factory.openSession();
      CollectionHDO analysed = DataHelper.lookupCollectionByID(sess, collection.getId());
      assertEquals("2", analysed.getStatistics().get("records_with_resource"));
      assertEquals("3", analysed.getStatistics().get("records_with_title"));
      assertEquals("0", analysed.getStatistics().get("records_with_desc"));
      assertNotNull(analysed.getDate_of_analysis());
      sess.close();

      // The same call first reports 3 while the resources exist, and once they are deleted it
      // reports 0.
      assertEquals(new Integer(3), service.deleteCollection(id));
      service.deleteResources(id);
      assertEquals(new Integer(0), service.deleteCollection(id));
      sess = factory.openSession();
      assertNull(DataHelper.lookupCollectionByID(sess, collection.getId()));
      sess.close();
    }
    finally {
      ctx.close();
    }
  }
}
