/*
 * Imports one Dublin Core metadata record into a persistent resource. impRecord settles the
 * identifier and collection, then loads the matching resource or builds a new pending one. It
 * copies simple and vocabulary-backed fields through MetadataSubmissionServiceImpl. It then clears
 * the resource's category postings and attachments and refills them through the static helpers
 * before saving it in the given Hibernate session. Every XPath is evaluated against one prefix
 * element that binds dc, dcterms, pndsterms and xsi. The helpers reach the resource's collections
 * by property name, so the clears must run before them.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.resources.URLLocatorHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.spatial.util.GridConverter;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.xml.transform.TransformerException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


/**
 * Holds no per-record state; each call works only on its arguments, the session and the static
 * namespace constants.
 */
public class GenericDCImporter implements RecordImporter {

  public static Log log = LogFactory.getLog(GenericDCImporter.class);
  
  /**
   * Namespace URIs bound to the prefixes in every XPath below; changing one changes which elements
   * those expressions match.
   */
  public static String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
  public static String XMLNS_DCTERMS = "http://purl.org/dc/terms/";
  public static String XMLNS_PNDSTERMS = "http://purl.org/mla/pnds/terms/";
  public static String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

  /**
   * Returns the resource built from metadata_record after saveOrUpdate in sess. A non-null
   * identifier from the caller wins over the record's own dc:identifier.
   */
  public ResourceHDO impRecord(String identifier, 
                        String record_source_information, 
                        String publisher_identity, 
                        String publisher_credentials, 
                        String target_collection,
                        Node metadata_record, 
                        Node namespace_node,
                        String metadata_checksum, 
                        Session sess) throws SubmissionException {
    log.debug("Metadata import create session");
    // Create a namespace node to store the namespaces
    Element new_namespace_node = metadata_record.getOwnerDocument().createElement("NSNode");
    new_namespace_node.setAttribute("xmlns:dc", XMLNS_DC);
    new_namespace_node.setAttribute("xmlns:dcterms", XMLNS_DCTERMS);
    new_namespace_node.setAttribute("xmlns:pndsterms", XMLNS_PNDSTERMS);
    new_namespace_node.setAttribute("xmlns:xsi", XMLNS_XSI);

    ResourceHDO result = null;

    try {
      // A relative path, so only a direct dc:identifier child of the record counts; with several,
      // the first in document order is taken.
      Node identifier_node = XPathAPI.selectSingleNode (metadata_record, "dc:identifier/text()", new_namespace_node);
      String resource_identifier = null;

      if ( identifier_node != null ) {
        log.debug ("Identifier node is present..."+identifier_node.getNodeValue().trim());
        identifier_node.normalize();
        resource_identifier = identifier_node.getNodeValue().trim();
      }
      else {
        log.warn ("No identifier in document");
      }

      log.debug("Process Resource in collection "+target_collection+" with identifier \""
                +identifier+"\"");

      // Example: caller passes null and the record holds " abc ", so identifier becomes "abc";
      // with both null the import ends with the source information in the message.
      if ( identifier == null ) {
        if ( resource_identifier == null ) {
          throw new SubmissionException("Identifier is null - "+record_source_information);
        }
        else {
          identifier = resource_identifier;
        }
      }

      // A null collection is rejected here, so the fallback below is reached only for a
      // zero-length name, which becomes "Default".
      if ( target_collection == null ) {
        throw new SubmissionException("Target Collection is null - "+record_source_information);
      }

      if ( ( target_collection == null ) || ( target_collection.length() == 0 ) ) {
        // Find a default collection to attach to then
        target_collection = "Default";
      }

      // Resources are keyed by collection name plus identity string; a hit means this import
      // updates that same resource rather than making a second one.
      result = DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);

      if ( result == null ) {
        // We need to create a new resource
        result = new GenericResourceHDO();
        result.setIdentityString(identifier);
        result.setResourceStatus(DataHelper.lookupStatusCode(sess, "RASM-PENDING"));
        result.setDateAdded(new Date());
        result.setRecordStatus("OPEN");
      }

      // Stamped on every import, new or existing.
      result.setLastModified(new Date());

      // Simple attributes :

      log.debug("Simple attributes...");
      // Paths starting with .// match at any depth below the record, unlike the child-only paths
      // used by the helpers further down.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:title/text()", result, "title", 200);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:description/text()", result, "description");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dcterms:rightsHolder/text()", result, "rights", 100);
      // Both rights paths write the same rights property; this dc:rights call runs after the
      // dcterms:rightsHolder one.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:rights/text()", result, "rights", 100);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dcterms:language/text()", result, "primaryLanguage", 20);
      // Resolved against the LicenseTypes vocabulary from the element text and its valueURI
      // attribute; the dcterms:license call below targets the same license property.
      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, new_namespace_node, ".//dc:license/text()", ".//dc:license/@valueURI", sess, "LicenseTypes", result, "license");
      // The same dc:identifier text is stored as URL here and later turned into an attachment by
      // importIdentifiers.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:identifier/text()", result, "URL");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:format/text()", result, "format", 30);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:date/text()", result, "dateText", 30);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:source/text()", result, "source", 30);

      // Thumbnail

      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//pndsterms:thumbnail/@valueURI", result, "preview", 256);
      // Both thumbnail forms write preview; the text form is applied after the valueURI form.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//pndsterms:thumbnail/text()", result, "preview", 256);

      // dcterms:license/@valueURI dcterms:license/text() -- process against v:/LicenseTypes

      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record,
                                     new_namespace_node,
                                     "dcterms:license/text()",
                                     "dcterms:license/@valueURI",
                                     sess,
                                     "LicenseTypes",
                                     result,
                                     "license");

      // dc:type/text() dc:type/@valueURI -- process against v:/ItemTypes

      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record,
                                     new_namespace_node,
                                     "dc:type/text()",
                                     "dc:type/@valueURI",
                                     sess,
                                     "ItemTypes",
                                     result,
                                     "itemType");
    
      // Once all attribs are set, link the resource to its collection
      log.debug("Collection...");
      // Looked up by name and created if absent, so an unknown collection name yields a new
      // collection rather than an error.
      result.setCollection( DataHelper.lookupOrCreateCollection(sess, target_collection) );

      // Categories

      Set subjects = (Set) PropertyUtils.getProperty ( result, "categoryPostings" );
      // A resource loaded for re-import arrives with its old postings; clearing here makes the
      // helpers rebuild them from this record alone instead of adding to what was there.
      subjects.clear();

      List attachments = (List) PropertyUtils.getProperty ( result, "attachments" );
      // Cleared for the same reason; importIdentifiers refills this list.
      attachments.clear();

      // An XPath or category error in the subjects ends the import. The other helpers catch their
      // own and only print them: a failure part-way leaves the postings added so far, and the
      // record is still saved below.
      importDCSubjects(result, metadata_record, new_namespace_node, sess);
      importDCCoverage(result, metadata_record, new_namespace_node, sess);
      importDCSpatial(result, metadata_record, new_namespace_node, sess);
      importDCTemporal(result, metadata_record, new_namespace_node, sess);
      importIdentifiers(result, metadata_record, new_namespace_node, sess);
      importRelations(result, metadata_record, new_namespace_node, sess);

      log.debug ("Done...");

      if ( result != null ) {
        log.debug("Saving result");
        // saveOrUpdate covers both the new and the looked-up resource; nothing is flushed or
        // committed in this method, so the caller's session handling decides when it reaches the
        // database.
        sess.saveOrUpdate(result);
      }
      else {
        log.debug("Result is null");
      }

    }
    catch ( HibernateException he ) {
      // Persistence, lookup and XPath failures are wrapped with the record's source information so
      // the caller can tell which record failed.
      throw new SubmissionException("Problem importing record - "+record_source_information, he);
    }
    catch ( DataHelperException dhe ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, dhe);
    }
    catch ( TransformerException te ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, te);
    }
    catch ( IllegalAccessException iae ) {
      // Reflection failures from the property reads are only printed; control falls through to the
      // return, and the save above has then not run.
      iae.printStackTrace();
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }


    return result;
  }


  /**
   * Posts one SUBJECT category per comma-separated keyword of each direct dc:subject child.
   * Example: <dc:subject>Rivers, Bridges</dc:subject> with no scheme attributes yields categories
   * "Rivers" and "Bridges" under authority "Uncontrolled", each wrapped in a posting typed
   * CategoryRelations/SUBJECT and added to categoryPostings.
   */
  protected static void importDCSubjects(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, TransformerException, DataHelperException {

    try {
      // Fetched by property name, so the target can be any bean with a categoryPostings getter
      // returning a Set; a missing getter surfaces as NoSuchMethodException to impRecord.
      Set subjects = (Set) PropertyUtils.getProperty ( target_object, "categoryPostings" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:subject", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        Node n = nl.item(i);
        // The authority is the first present of dc:scheme, encSchemeURI, then xsi:type mapped
        // through resolveXSITypeToAuthority; if none gives a value it falls back to
        // "Uncontrolled".
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

          if ( authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }

        // Extract raw subject matter (which may be a CSV separated list of keywords)
        String subject = MetadataSubmissionServiceImpl.extractText(n);

        if ( subject != null ) {
          // String.split drops trailing empty pieces, so "Rivers," yields one keyword; each piece
          // is trimmed before the category lookup.
          String[] subjects_arr = subject.split(",");
          for ( int s=0; s<subjects_arr.length; s++ ) {
            log.debug("Processing subject/cat "+subjects_arr[s]);
            CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
            // Looked up for each keyword; every posting from this helper carries the SUBJECT
            // relation type.
            CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SUBJECT");
            CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, cat); 
            subjects.add(posting);
          }
        }
        else {
          log.debug("No subject keywords");
        }
      }
    }
    catch ( TransformerException te ) {
      // A transform error ends the import, so no record is saved with part of its subjects.
      te.printStackTrace();
      throw te;
    }
    catch ( DataHelperException dhe ) {
      // Thrown from lookupOrCreateCategory if there is a problem creating a new category
      dhe.printStackTrace();
      throw dhe;
    }
  }

  /**
   * Same authority resolution and comma splitting as importDCSubjects, over direct dc:coverage
   * children, with postings typed COVERAGE. XPath and category errors are printed rather than
   * thrown, so postings added before a failure remain and impRecord goes on to save.
   */
  protected static void importDCCoverage(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

    try {
      Set subjects = (Set) PropertyUtils.getProperty ( target_object, "categoryPostings" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:coverage", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        Node n = nl.item(i);
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

          if ( authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }

        // Extract raw subject matter (which may be a CSV separated list of keywords)
        String subject = MetadataSubmissionServiceImpl.extractText(n);

        if ( subject != null ) {
          String[] subjects_arr = subject.split(",");
          for ( int s=0; s<subjects_arr.length; s++ ) {
            log.debug("Processing coverage "+subjects_arr[s]);
            CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
            CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "COVERAGE");
            CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, cat);
            subjects.add(posting);
          }
        }
        else {
          log.debug("No subject keywords");
        }
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      // Thrown from lookupOrCreateCategory if there is a problem creating a new category
      dhe.printStackTrace();
    }
  }


  /**
   * Handles direct dcterms:spatial children by authority. TGN text becomes a chain of nested
   * categories with one posting. An OS grid reference becomes a single category with no posting.
   * Any other authority takes the comma-split path with one SPATIAL posting per keyword.
   */
  protected static void importDCSpatial(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException  {

    try {
      Set subjects = (Set) PropertyUtils.getProperty ( target_object, "categoryPostings" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dcterms:spatial", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        Node n = nl.item(i);
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

          if ( authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }

        // Extract raw subject matter (which may be a CSV separated list of keywords)
        String subject = MetadataSubmissionServiceImpl.extractText(n);
        log.debug("Process DC Spatial subject : "+authority+","+subject);

        if ( subject != null ) {
          // Map TGN to root of tree
          if ( authority.equalsIgnoreCase("http://purl.org/dc/terms/TGN") ) {
            // Each comma separated term becomes a child of the term before it
            try {
              String[] subjects_arr = subject.split(",");
              // Example: "Europe, United Kingdom, London" finds or creates Europe, then United
              // Kingdom under it, then London under that; only the deepest term, London, is
              // posted.
              CategoryHDO parent = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[0].trim());
              // If the root lookup yields null, the rest of the chain is skipped and no posting is
              // made.
              if ( parent != null ) {
                for ( int j=1; j<subjects_arr.length; j++ ) {

                  parent = DataHelper.lookupOrCreateCategory(sess, authority, parent, subjects_arr[j].trim());
                }

                CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SPATIAL");
                // One SPATIAL posting for the last term in the chain; the inner catch lets a
                // category failure here skip only this element, so later spatial elements are
                // still processed.
                CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, parent);
                subjects.add(posting);
              }
            }
            catch ( DataHelperException dhe ) {
            // Thrown from lookupOrCreateCategory if there is a problem creating a new category
              dhe.printStackTrace();
            }
          }
          else if ( authority.equalsIgnoreCase("http://purl.org/mla/pnds/terms/OSGridRef") ) {
            // An OSGridRef is converted to origin easting/northing and logged; only the grid ref category is created

            String gridref_str = subject.trim();
            log.debug("Processing OSGridRef "+gridref_str);
            // The trimmed text is used whole, without comma splitting; the log below reads the
            // returned array as easting, northing and scale at indices 0, 1 and 2, and nothing
            // from it is stored.
            double[] gb_gridref = GridConverter.GridToOriginNE(gridref_str);

            // The returned category is not attached to the resource, so this element adds no
            // posting.
            DataHelper.lookupOrCreateCategory(sess, authority, gridref_str);

            // The null and length checks guard the index reads in the log line.
            if ( ( gb_gridref != null ) && ( gb_gridref.length == 3 ) ) {
              log.debug("Processing Northing:"+gb_gridref[1]+", Easting:"+gb_gridref[0]+", scale="+gb_gridref[2]);
            }
          }
          else {
            // Same per-keyword path as subjects and coverage, typed SPATIAL; a category error here
            // is caught by the outer handler and ends the remaining spatial elements.
            String[] subjects_arr = subject.split(",");
            for ( int s=0; s<subjects_arr.length; s++ ) {
              log.debug("Processing subject/cat "+subjects_arr[s]);
              CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
              CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SPATIAL");
              CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, cat);
              subjects.add(posting);
            }
          }
        }
        else {
          log.debug("No spatial keywords");
        }
      }
    }
    catch ( TransformerException te ) {
      // XPath errors and category errors outside the TGN branch end this helper's loop and are
      // printed; postings already added stay on the resource.
      te.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      // Thrown from lookupOrCreateCategory if there is a problem creating a new category
      dhe.printStackTrace();
    }
  }


  /**
   * Walks direct dcterms:temporal children, resolving each authority in the same order as the
   * other helpers; XPath errors are printed, not thrown.
   */
  protected static void importDCTemporal(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException  {

    try {
      Set subjects = (Set) PropertyUtils.getProperty ( target_object, "categoryPostings" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dcterms:temporal", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        Node n = nl.item(i);
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

          if ( authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }

        // Extract raw subject matter (which may be a CSV separated list of keywords)
        MetadataSubmissionServiceImpl.extractText(n);
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
  }

  /**
   * Appends one URLLocatorHDO per direct dc:identifier child, built from its text, to the
   * attachments list that impRecord cleared; a record with two identifiers gets two attachments.
   */
  protected static void importIdentifiers(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException  {

    try {
      // Fetched by property name like categoryPostings, so the target needs an attachments getter
      // returning a List.
      List attachments = (List) PropertyUtils.getProperty ( target_object, "attachments" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:identifier", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        Node n = nl.item(i);
        String uri = MetadataSubmissionServiceImpl.extractText(n);
        attachments.add( new URLLocatorHDO(uri) );
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
  }

  /**
   * Selects the direct dc:relation children. The reflective read of attachments passes its
   * exceptions to impRecord, while an XPath error is printed.
   */
  protected static void importRelations(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException  {

    try {
      List attachments = (List) PropertyUtils.getProperty ( target_object, "attachments" );
      NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:relation", namespace_node);

      for ( int i=0; i<nl.getLength(); i++ ) {
        nl.item(i);
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
  }
}
