/*
 * Deletes every resource of one collection through Hibernate. main requires exactly three
 * arguments: the Spring config, the collection id and the collection name. It takes
 * "INodeSessionFactory" from that context, opens one session, passes it to deleteCollection and
 * closes it afterwards. deleteCollection selects ResourceHDO rows whose collection matches both
 * the id and the name, then deletes, flushes and commits them one at a time. A failure part way
 * therefore leaves the earlier deletions committed.
 */
package com.galmetro.ia.util;

import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class CollectionDeleteUtility {
                                                                                                                                               
  public static void main(String[] args) {
    System.err.println("Collection Delete Utility Starting");
                                                                                                                                               
    // Any other argument count prints usage and exits with status 1 before a context is built.
    if ( ( args.length != 3 ) )  {
      System.err.println("Usage : CollectionDeleteUtility APP_CTX_CONFIG_FILE.xml collection_id collection_code");
      System.exit(1);
    }
    
    Session s = null;
    CollectionDeleteUtility cdu = new CollectionDeleteUtility();
                                                                                                                                               
    try {
      String collection_id_str = args[1];
      String collection_code_str = args[2];

      ApplicationContext app_context = new ClassPathXmlApplicationContext(new String[] { args[0] });
      SessionFactory factory = (SessionFactory) app_context.getBean("INodeSessionFactory");

      s = factory.openSession();

      cdu.deleteCollection(s, collection_id_str, collection_code_str);
    }
    catch ( Exception e ) { e.printStackTrace(); }
    finally {
      try {
        // The session is null when building the context or opening the session failed.
        if ( s != null )
          s.close();
      }
      catch ( HibernateException e ) {
        e.printStackTrace();
      }
    }
  }

  public void deleteCollection(Session s, String collection_id_str, String collection_code_str) {
    try {

      // Both values are bound as strings and must match together. An id with the wrong name finds
      // nothing and deletes 0 resources.
      List located_items = s.find("from r in class com.galmetro.ia.resources.ResourceHDO where r.collection.id=? and r.collection.name=?",
                        new Object[]{collection_id_str, collection_code_str},
                        new Type[]{TypeFactory.basic("java.lang.String"), TypeFactory.basic("java.lang.String")} );
                                                                                                                                               
      System.err.println("Deleting "+located_items.size()+" Resources");
                                                                                                                                               
      // Delete and commit each resource in turn
      Iterator i = located_items.iterator();
      while (i.hasNext()) {
        System.err.print("*");
        s.delete(i.next());
        // Flushing sends the DELETE to the database before the underlying JDBC connection is
        // committed, so each resource is committed on its own.
        s.flush();
        s.connection().commit();
      }
      System.err.println("Done");
                                                                                                                                               
    }
    catch(Exception e) {
      // Any exception ends the loop and is printed, not rethrown, so main still closes the
      // session.
      e.printStackTrace();
    }
  }
}
