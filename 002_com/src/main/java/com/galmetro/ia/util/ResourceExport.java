/*
 * Exports every resource of one collection, each to its own XML description file. main reads the
 * file prefix, collection name and Spring context file from args, opens a session from the
 * INodeSessionFactory bean and queries the collection's resources by name. It hands each resource,
 * with a new FileWriter, to outputResource, which writes the description element and its Dublin
 * Core children, using prepare to escape text content.
 */
package com.galmetro.ia.util;

import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.CategoryHDO;

import java.io.FileWriter;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.TypeFactory;

/**
  * Exchange format resource export utility class. Arguments are the output file name prefix,
  * the collection name and the application context definition file.
  */
public class ResourceExport
{
  public static void main(String[] args)
  {
    System.err.println("Resource Utility Starting");
    int counter=0;
    try
    {
      // args[0] is the file prefix, args[1] the collection name and args[2] the context definition
      // file; fewer arguments throw, and the outer catch prints the trace and reports 0 records.
      String output_file_name = args[0];
      String collection = args[1];
      org.springframework.context.ApplicationContext app_context = new org.springframework.context.support.ClassPathXmlApplicationContext(new String[] { args[2] });
      SessionFactory factory = (SessionFactory) app_context.getBean("INodeSessionFactory");

      System.err.println("Open session");
      Session s = factory.openSession();

      // Get all resources in the requested collection
      List located_items = s.find("from r in class com.galmetro.ia.resources.ResourceHDO where r.collection.name = ?",
                                  collection,
                                  TypeFactory.basic("java.lang.String"));

      // Write each resource to its own file as XML
      Iterator item_iterator = located_items.iterator();
      // Files are numbered from 0 in query order, so prefix "out" with three resources gives
      // out_0.xml, out_1.xml and out_2.xml, and the final message reports 3.
      while ( item_iterator.hasNext() )
      {
        FileWriter output_file = new FileWriter(output_file_name+"_"+counter+".xml");
        ResourceHDO res = (ResourceHDO) item_iterator.next();
        outputResource(output_file,res,s);
        // The counter rises only after outputResource returns, so after an exception it counts
        // only the files that were fully written.
        counter++;

        output_file.close();
      }

      s.close();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    System.err.println(counter+" records exported");
  }

  /**
   * Writes into the caller's writer and leaves it open, so closing it is the caller's job; URL,
   * title and description are each left out when null.
   */
  public static void outputResource(FileWriter writer, ResourceHDO res, Session s) throws java.io.IOException
  {
    System.err.println("output.... "+res.getTitle());
    writer.write("<description xmlns=\"http://www.k-int.com/iNode/transfer\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:dcterms=\"http://purl.org/dc/terms/\" xmlns:pndsterms=\"http://purl.org/mla/pnds/terms/\" xmlns:pndsdc=\"http://purl.org/mla/pnds/pndsdc/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:schemaLocation=\"http://purl.org/mla/pnds/pndsdc/ http://www.ukoln.ac.uk/metadata/pns/pndsdcxml/2005-06-13/xmls/pndsdc.xsd\">");
 
    if ( res.getURL() != null )
      writer.write("<dc:identifier encSchemeURI=\"http://purl.org/dc/terms/URI\">"+prepare(res.getURL())+"</dc:identifier>\n");

    if ( res.getTitle() != null )
      writer.write("<dc:title xml:lang=\"en\">"+prepare(res.getTitle())+"</dc:title>\n");

    if ( res.getDescription() != null )
    {
      writer.write("<dc:description xml:lang=\"en\">"+prepare(res.getDescription())+"</dc:description>\n");
    }

    System.err.println("processing "+res.getCategoryPostings().size()+" category postings");
    Iterator posting_iterator = res.getCategoryPostings().iterator();
    while ( posting_iterator.hasNext() )
    {
      CategoryPostingHDO posting = (CategoryPostingHDO) posting_iterator.next();
 
      CategoryHDO cat = posting.getCategory();
      // Only postings whose category has an authority code produce a subject, and the authority's
      // name becomes the encoding scheme attribute.
      if ( cat.getAuthorityCode() != null )
      {
        writer.write("<dc:subject encSchemeURI=\""+cat.getAuthority().getName()+"\">"+prepare(cat.getAuthorityCode())+"</dc:subject>\n");
      }
    }

    writer.write("</description>\n");
  }

  /**
   * Replaces & before <, so the ampersand introduced by &lt; is not escaped a second time. A null
   * argument throws NullPointerException.
   */
  public static String prepare(String str)
  {
    return str.replaceAll("&","&amp;").replaceAll("<","&lt;");
  }
}
