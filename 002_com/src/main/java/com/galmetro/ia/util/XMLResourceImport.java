/*
 * Imports XML files as resources into one collection: args[0] names the collection, args[1] the
 * Spring context file, and each later argument an input file. Each file is parsed with the shared
 * factory, and its document element is handed, with the file name and collection, to a
 * GenericDCImporter that works in one shared session. The session is then flushed and committed on
 * its JDBC connection.
 */
package com.galmetro.ia.util;

import java.io.FileInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.w3c.dom.Document;

public class XMLResourceImport
{
  /**
   * Shared by all parses; it is set up once in the static block below and only used to make a new
   * DocumentBuilder for each file.
   */
  private static transient DocumentBuilderFactory dfactory = null;

  static {
    dfactory = DocumentBuilderFactory.newInstance();
    dfactory.setNamespaceAware(true);
    dfactory.setValidating(false);
    // Do not resolve external entities or DTDs from the input records
    try
    {
      dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
    catch ( ParserConfigurationException pce )
    {
      pce.printStackTrace();
    }
  }


  public static void main(String[] args)
  {
    System.err.println("XML Resource Import Utility Starting");
    int counter=0;
    try
    {
      String target_collection = args[0];
      org.springframework.context.ApplicationContext app_context = new org.springframework.context.support.ClassPathXmlApplicationContext(new String[] { args[1] });
      com.galmetro.ia.metadata_submission.impl.GenericDCImporter importer = new com.galmetro.ia.metadata_submission.impl.GenericDCImporter();
      SessionFactory factory = (SessionFactory) app_context.getBean("INodeSessionFactory");

      System.err.println("Open session");
      Session s = factory.openSession();

      System.err.println("Importing "+(args.length-2)+" records");

      // Input files start at index 2, so with only two arguments the loop does not run and the run
      // reports 0 records.
      for ( int arg_index=2; arg_index < args.length; arg_index++)
      {
        String input_file_name = args[arg_index];

        // An open, parse or read error skips only that file. Earlier records have already been committed.
        try
        { 
          FileInputStream input_file = new FileInputStream(input_file_name);
          DocumentBuilder docBuilder = dfactory.newDocumentBuilder();
          System.err.println("Parse");
          Document doc = docBuilder.parse(input_file);
 
          // The post-increment prints the count before this record, so three parsed files print 0,
          // 1 and 2 and end with "3 records imported"; the count rises once a file parses, before
          // the import itself runs.
          System.err.println("Got record "+counter++ +" - document element name is "+doc.getDocumentElement().getTagName());
 
          importer.impRecord(null,input_file_name,null,null,target_collection,doc.getDocumentElement(),doc.getDocumentElement(),null,s);
 
          // Flush and commit sit outside the three catches below, so an exception from them, or
          // any other exception from impRecord, reaches the outer catch and stops the remaining
          // files.
          s.flush();
          s.connection().commit();
        }
        catch ( ParserConfigurationException pce )
        {
          pce.printStackTrace();
        }
        catch ( org.xml.sax.SAXException saxe )
        {
          saxe.printStackTrace();
        }
        catch ( java.io.IOException ioe )
        {
          ioe.printStackTrace();
        }
      }

      s.close();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }

    System.err.println(counter+" records imported");
  }
}
