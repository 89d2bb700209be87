package com.galmetro.ia.oai;

import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.HibernateUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  This class realises the OAI functions of tracking creation/update/deletion of items and
 *  filtering/fetching collections of items from the repository
 */
public class OAIHelper
{
  public static Log log = LogFactory.getLog(OAIHelper.class);

  public static void main(String args[])
  {
    try
    {
      // Fetches up to 10 records from collection "IT4Me" with no resumption token and prints each
      // to stderr.
      Session s = HibernateUtil.currentSession();

      OAIFetchResult fetchrs = fetch("IT4Me",null,10,s);
      System.err.println("ResumptionToken: "+fetchrs.getResumptionToken());
      Iterator i = fetchrs.getRecords().iterator();
      while ( i.hasNext() )
      {
        System.err.println("Record: "+i.next().toString());
      }
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    finally
    {
      // Close failures are swallowed so they cannot hide the fetch outcome already printed.
      try
      {
        HibernateUtil.closeSession();
      }
      catch ( Exception e )
      {
      }
    }
  }

  /**
   * @param from		The start date of the range of records to be selected. If from==null, there is no lower bound
   * @param until		The end date of the range of records to be selected. If until==null, there is no upper bound
   * @param max_items	The maximum number of items in a single response
   * @param sess		The Hibernate session to use
   * @return The records in the range from,until up to a maximum of max_items, and when more are
   * left a resumption token: from and until in milliseconds (empty when not given) and the
   * position of the next record, apart by "-"
   */
  static public OAIFetchResult fetch(java.util.Date from, java.util.Date until, String set, int max_items, Session sess) throws OAIException
  {
    log.info("Getting records starting at "+from+" until "+until);

    String last_resumption_token = null;
    List result_records = new ArrayList();
    List items = null;

    try
    {
      // Picks one of four queries by which bounds are given. Bounds are inclusive on
      // entryTimestamp, and every query orders by identifier so repeated calls see the same order.
      // Items of deleted records are left out: their referants can no longer be loaded.
      if ( ( from == null ) && ( until == null ) )
      {
        items = sess.find("select i from com.galmetro.ia.oai.OAIItemHDO i where i.itemStatus = 0 order by i.identifier");
      }
      else if ( from == null )
      {
        // Until
        items = sess.find("select i from com.galmetro.ia.oai.OAIItemHDO i where i.itemStatus = 0 and i.entryTimestamp <= ? order by i.identifier", until, TypeFactory.basic("java.util.Date") );
      }
      else if ( until == null )
      {
        // From
        items = sess.find("select i from com.galmetro.ia.oai.OAIItemHDO i where i.itemStatus = 0 and i.entryTimestamp >= ? order by i.identifier", from, TypeFactory.basic("java.util.Date") );
      }
      else
      {
        // Both specified
        Object[] values = { from, until };
        Type[] types = { TypeFactory.basic("java.util.Date"), TypeFactory.basic("java.util.Date") };
        items = sess.find("select i from com.galmetro.ia.oai.OAIItemHDO i where i.itemStatus = 0 and i.entryTimestamp >= ? and i.entryTimestamp <= ? order by i.identifier", values, types);
      }

      // So by the time we get here, we should have a list of OAIItemHDOs
      int record_count = 0;
      if ( items != null )
      {
        log.debug("Processing "+items.size()+" OAI Items");
        Iterator i = items.iterator();
        // Stops at max_items, so zero or less gives an empty list. For example, 25 matching items
        // and max_items 10 yield the first 10 by identifier.
        while ( i.hasNext() && record_count < max_items )
        {
          OAIItemHDO oai_item = (OAIItemHDO) i.next();
          // The header holds the referant's runtime class name, its Hibernate identifier and the
          // item's entry timestamp, not the referant itself.
          result_records.add(new OAIItemHeaderInfo(oai_item.getReferant().getClass().getName(),sess.getIdentifier(oai_item.getReferant()),oai_item.getEntryTimestamp()));
          record_count++;
        }
        if ( i.hasNext() )
        {
          last_resumption_token = ( from == null ? "" : ""+from.getTime() )+"-"+( until == null ? "" : ""+until.getTime() )+"-"+record_count;
        }
      }

    }
    catch(HibernateException he)
    {
      // Hibernate failures surface as OAIException carrying only the exception's text.
      throw new OAIException(he.toString());
    }
    
    return new OAIFetchResult(last_resumption_token,result_records);
  }

  /**
   * @param collection_id			The collection to be selected
   * @param resumption_token		The point in the data set at which to resume
   * @param max_items	The maximum number of items in a single response
   * @param hibernate_session		The Hibernate session to use
   * @return An empty result with no resumption token
   */
  static public OAIFetchResult fetch(String collection_id, String resumption_token, int max_items, Session hibernate_session)
                 throws OAIException
  {
    log.info("Getting records starting at "+resumption_token+" from collection "+collection_id);

    String last_resumption_token = null;
    List result_records = new ArrayList();

    return new OAIFetchResult(last_resumption_token,result_records);
  }

  /**
   * Only ResourceHDO referants get an OAI item; other types are ignored. Entry and create times
   * share one instant.
   */
  public static void trackCreation(Session sess, Object referant) throws com.galmetro.ia.util.DataHelperException, HibernateException
  {
    log.debug("trackCreation - "+referant.getClass().getName());
    OAIItemHDO item = null;

    if ( referant instanceof ResourceHDO )
    {
      log.debug("Creating new oai resource item");
      Timestamp ts = new Timestamp(System.currentTimeMillis());
      item = new OAIResourceItemHDO((ResourceHDO)referant);
      item.setEntryTimestamp(ts);
      item.setCreateTimestamp(ts);
      sess.save(item);
    }
  }

  /**
   * Only the entry timestamp moves, so date-range fetches pick up the change. A referant without
   * an item is skipped silently.
   */
  public static void trackModification(Session sess, Object referant) throws com.galmetro.ia.util.DataHelperException, HibernateException
  {
    log.debug("trackModification");
    // look up the item corresponding to the referant
    OAIItemHDO item = com.galmetro.ia.util.DataHelper.lookupOAIItemHDO(sess,referant);

    if ( item != null )
    {
      Timestamp ts = new Timestamp(System.currentTimeMillis());
      item.setEntryTimestamp(ts);
      sess.update(item);
    }
    // Change the timestamp of that OAI item
  }

  /**
   * The item is kept, marked with status 1 and a delete time, its entry time set to the same
   * instant; fetches leave it out.
   */
  public static void trackDeletion(Session sess, Object referant) throws com.galmetro.ia.util.DataHelperException, HibernateException
  {
    log.debug("trackDeletion");
    // look up the item corresponding to the referant
    OAIItemHDO item = com.galmetro.ia.util.DataHelper.lookupOAIItemHDO(sess,referant);

    if ( item != null )
    {
      Timestamp ts = new Timestamp(System.currentTimeMillis());
      item.setDeleteTimestamp(ts);
      item.setEntryTimestamp(ts);
      item.setItemStatus(1);
      sess.update(item);
    }
    // Change the timestamp of that OAI item
  }
}
