/*
 * Command-line job that loads the Hibernate settings file named by the first argument, opens one
 * session and, for every stored agent, walks its channel subscriptions, stamps the current time as
 * its last run and saves it. Changes for all agents are flushed and committed together once the
 * loop ends, so a failure part way through commits none of them. processResource is separate:
 * given a ResourceHDO, it runs one profile query per category posting and gathers the matching
 * interest profiles into a set.
 */
package com.galmetro.ia.agent;

import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.profile.SubscriptionHDO;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.ResourceHDO;

import java.io.FileInputStream;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

public class AgentMain {

  private static Logger log = Logger.getLogger(AgentMain.class.getName());

  /**
   * Takes one Long parameter, a category id; distinct keeps each profile once in the result even
   * if the join yields it several times.
   */
  private static final String PROFILE_OQL = 
    "select distinct p from com.galmetro.ia.profile.InterestProfileHDO p left outer join p.interests as i where i.id = ?";

  public static void main(String args[])
  {
    Session s = null;
    try
    {
      Properties p = new Properties();
      // A missing first argument or unreadable file throws here and is caught below, so the job
      // only prints a stack trace.
      p.load(new FileInputStream(args[0]));

      Configuration c = new Configuration().configure("/ki-ie.cfg.xml");
      // The file's properties are applied after the XML configuration has been read.
      c.setProperties(p);

      SessionFactory sessionFactory = c.buildSessionFactory();

      s = sessionFactory.openSession();

      List agents_list = s.find("from com.galmetro.ia.agent.AgentHDO as agent");

      Iterator agent_iterator = agents_list.iterator();
      while ( agent_iterator.hasNext() )
      {
        AgentHDO agent = (AgentHDO) agent_iterator.next();
        log.fine("Processing agent : "+agent.getAgentName());

        // Look up the channel of each subscription in turn.
        Iterator subscription_iterator = agent.getChannelSubscriptions().iterator();
        while ( subscription_iterator.hasNext() )
        {
          SubscriptionHDO subscription = (SubscriptionHDO) subscription_iterator.next();
          subscription.getChannel();
        }


        System.err.println("All Done.");
        agent.setLastRun(new Date(System.currentTimeMillis()));
        s.save(agent);
      }

      // Flush pushes the pending saves to the database before the raw JDBC connection is
      // committed.
      s.flush();
      s.connection().commit();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      try {
        // Close errors are ignored, including when no session was opened.
        s.close();
      }
      catch ( Exception e )
      {
      }
    }
  }

  public static void processResource(Object o, Session s)
    throws HibernateException
  {
    log.fine("Looking for profiles which match object "+o.toString());

    if ( o instanceof ResourceHDO )
    {
      Type[] types =  new Type[] {
                                    TypeFactory.basic("java.lang.Long")
                                  };
      // A set, so a profile matched through several postings appears once; for postings in
      // categories 3 and 7 and a profile interested in both, it is added a single time.
      Set selected_profiles = new HashSet();
      ResourceHDO r = (ResourceHDO)o;
      Iterator i = r.getCategoryPostings().iterator();
      while ( i.hasNext() )
      {
        CategoryPostingHDO posting = (CategoryPostingHDO) i.next();
        Object values[] = new Object[] {
                                          posting.getCategory().getId()
                                       };

        System.err.println("Looking for profiles interested in "+posting.getCategory().getName());
        
        List matching_profiles = s.find(PROFILE_OQL,values, types);
        System.err.println("Found "+matching_profiles.size()+" profiles interested");

        Iterator profile_iterator = matching_profiles.iterator();
        while ( profile_iterator.hasNext() )
        {
          InterestProfileHDO profile = (InterestProfileHDO) profile_iterator.next();
          selected_profiles.add(profile);
        }
      }
    }
  }
}
