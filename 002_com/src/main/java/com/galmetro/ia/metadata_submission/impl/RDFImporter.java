/*
 * Imports one RDF record describing a single rdf:Description into a ResourceHDO through a
 * Hibernate session. impRecord finds the resource by collection and identifier or creates an open,
 * pending one, copies title, description, rights and URL, clears the category postings with
 * resetSubjects and then adds subject and category postings through importDCSubjects before
 * saving. All XPaths here are absolute from the document root.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Set;

import javax.xml.transform.TransformerException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RDFImporter implements RecordImporter {

  public static Log log = LogFactory.getLog(RDFImporter.class);

  /**
   * Returns the saved resource; XPath, lookup and Hibernate failures are rethrown as
   * SubmissionException with record_source_information.
   */
  public ResourceHDO impRecord(String identifier, String record_source_information, String publisher_identity, String publisher_credentials, String target_collection, Node metadata_record,  Node namespace_node,  String metadata_checksum, Session sess) throws SubmissionException {
    log.debug("Import RDF Record");
    ResourceHDO result = null;

    try {

      Node identifier_node = org.apache.xpath.XPathAPI.selectSingleNode(metadata_record, "/rdf:RDF/rdf:Description/@rdf:about", namespace_node);

      String resource_identifier = null;
      if ( identifier_node != null ) { 
        identifier_node.normalize();
        // For an attribute node getNodeValue is the attribute's value, here trimmed and written to
        // the debug log.
        resource_identifier = identifier_node.getNodeValue().trim();
        log.debug("Identifier node is present..."+resource_identifier);
      }

      // Only null is refused; an empty collection name is passed to the lookup as it is.
      if ( ( identifier != null ) && ( target_collection != null ) ) {
        log.debug("Lookup any Resource in collection "+target_collection+" with identifier \""+identifier+"\"");
        result = DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);
      }
      else
      {
        throw new SubmissionException("Identifier or Target Collection null - "+record_source_information);
      }

      // Collection and record status OPEN are set only on creation, so an existing resource keeps
      // both; lastModified below is refreshed either way.
      if ( result == null ) {
        log.debug("Create new resource for "+identifier);
        result = new GenericResourceHDO();
        result.setIdentityString(identifier);
        result.setResourceStatus(DataHelper.lookupStatusCode(sess, "RASM-PENDING"));
        result.setCollection(DataHelper.lookupOrCreateCollection(sess, target_collection));
        result.setDateAdded(new Date());
        result.setRecordStatus("OPEN");
      }
      else {
        log.debug("updating existing resource");
      }

      result.setLastModified(new Date());

      // Simple attributes that may or may not be present in the XML doc
      log.debug("Simple attributes...");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "/rdf:RDF/rdf:Description/dc:title/text()", result, "title");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "/rdf:RDF/rdf:Description/dc:description/text()", result, "description");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "/rdf:RDF/rdf:Description/dc:rights/text()", result, "rights");
      // The URL comes from rdf:about, the same attribute selected as identifier_node above.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "/rdf:RDF/rdf:Description/@rdf:about", result, "URL");

      // Important to ensure that this is ONLY set if dc:description is not present in the record
      if ( result.getDescription() == null )
        MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "/rdf:RDF/rdf:Description/description/text()", result, "description");

      // Needed before the two importDCSubjects calls, which only add postings.
      resetSubjects(result);

      importDCSubjects(result, metadata_record, namespace_node, "/rdf:RDF/rdf:Description/dc:subject", "SUBJECT", sess);

      // dc:category values are filed under the CATEGORY posting type, which tells them apart from
      // dc:subject postings in the same set.
      importDCSubjects(result, metadata_record, namespace_node, "/rdf:RDF/rdf:Description/dc:category", "CATEGORY", sess);

      log.debug("Done...");

      if ( result != null ) {
        log.debug("Saving result");
        sess.saveOrUpdate(result);
      }
      else {
        log.debug("Result is null");
      }
    }
    catch ( HibernateException he ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, he);
    }
    catch ( DataHelperException dhe ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, dhe);
    }
    catch ( TransformerException te ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, te);
    }


    return result;
  }


  /**
   * Empties categoryPostings by bean property; a bean-access failure is printed and the set is
   * left unchanged.
   */
  protected static void resetSubjects(Object target_object) {
    try {
      Set subjects = (Set) PropertyUtils.getProperty(target_object,"categoryPostings");
      subjects.clear();
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }
  }

  /**
   * Adds postings for each node the absolute xpath selects, with the authority taken from
   * dc:authority, then the resolved xsi:type, then Uncontrolled. Each comma-separated piece
   * becomes its own posting under the posting_type relation. XPath and category errors are printed
   * and rethrown; bean-access errors are only printed.
   */
  protected static void importDCSubjects(Object target_object, Node metadata_record, Node namespace_node, String xpath, String posting_type, Session sess)
    throws TransformerException, DataHelperException {
    try {
      Set subjects = (Set) PropertyUtils.getProperty(target_object,"categoryPostings");

      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, xpath, namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:authority");

        if ( authority == null ) {
          String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
          authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
        }

        if ( authority == null ) 
          authority = "Uncontrolled";

        String subject = MetadataSubmissionServiceImpl.extractText(n);

        log.debug("Process subject : "+posting_type+" "+authority+","+subject);

        String[] subjects_arr = subject.split(",");
        for(int s = 0; s < subjects_arr.length; s++) {
          log.debug("Processing subject/cat ("+authority+") "+subjects_arr[s]);
          // Empty pieces are skipped before trimming, so "a,,b" gives two postings but "a, ,b"
          // still looks up an empty name for the blank middle piece.
          if ( subjects_arr[s] != null && subjects_arr[s].length() > 0 ) {
            
            CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
            CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", posting_type);
            CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, cat);
            subjects.add(posting);
          }
        }
      }
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
      throw te;
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
      throw dhe;
    }
  }
}
