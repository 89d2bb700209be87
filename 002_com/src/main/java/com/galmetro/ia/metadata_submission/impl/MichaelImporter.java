/*
 * Imports a record as a collection description. It builds its own namespace node with fixed
 * bindings for the dc, dcterms, pndsterms, xsi, oai_complete and oai prefixes, and uses it for
 * every XPath call instead of the namespace node it is passed. It settles the identifier and the
 * collection, finds the existing resource in that collection or creates a new pending one, copies
 * the title and abstract onto it, and saves it in the caller's session. Flushing and committing
 * are left to the caller.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.CollectionDescriptionHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.util.Date;

import javax.xml.transform.TransformerException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MichaelImporter implements RecordImporter {

  public static Log log=LogFactory.getLog(MichaelImporter.class);

  public static String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
  public static String XMLNS_DCTERMS = "http://purl.org/dc/terms/";
  public static String XMLNS_PNDSTERMS = "http://purl.org/mla/pnds/terms/";
  public static String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
  public static String XMLNS_OAI_COMPLETE = "com.example/ns/oai/complete/";
  public static String XMLNS_OAI = "http://www.openarchives.org/OAI/2.0/";

  public ResourceHDO impRecord(String identifier, 
                     String record_source_information, 
                     String publisher_identity,
                     String publisher_credentials,
                     String target_collection,
                     Node metadata_record, 
                     Node namespace_node,
                     String metadata_checksum,
                     Session sess) 
    throws SubmissionException {

    log.debug("Metadata import create session");
    // The element is created in the record's document but never attached to it; it exists only so
    // XPath can read its xmlns attributes when resolving prefixes.
    Element new_namespace_node = metadata_record.getOwnerDocument().createElement("NSNode");
    new_namespace_node.setAttribute("xmlns:dc", XMLNS_DC);
    new_namespace_node.setAttribute("xmlns:dcterms", XMLNS_DCTERMS);
    new_namespace_node.setAttribute("xmlns:pndsterms", XMLNS_PNDSTERMS);
    new_namespace_node.setAttribute("xmlns:xsi", XMLNS_XSI);
    new_namespace_node.setAttribute("xmlns:oai_complete", XMLNS_OAI_COMPLETE);
    new_namespace_node.setAttribute("xmlns:oai", XMLNS_OAI);

    CollectionDescriptionHDO result = null;

    try {

      Node identifier_node = XPathAPI.selectSingleNode(metadata_record,"dc:identifier/text()",new_namespace_node);
      String resource_identifier = null;
      if ( identifier_node != null ) {
        // The value is trimmed, so " abc " becomes "abc".
        log.debug("Identifier node is present..."+identifier_node.getNodeValue().trim());
        identifier_node.normalize();
        resource_identifier = identifier_node.getNodeValue().trim();
      }
      else {
        log.warn("No identifier in document");
      }

      log.debug("Process Resource in collection "+target_collection+" with identifier \""+identifier+"\"");
      // An identifier supplied by the caller always wins; the record's own dc:identifier is used
      // only when that argument is null, and the import fails when both are missing.
      if ( identifier == null ) {
        if ( resource_identifier == null )
          throw new SubmissionException("Identifier is null - "+record_source_information);
        else
          identifier = resource_identifier;
      }

      if ( target_collection == null ) 
        throw new SubmissionException("Target Collection is null - "+record_source_information);

      // A null collection has already been rejected above, so only an empty string reaches this
      // branch and becomes "Default".
      if ( target_collection == null || target_collection.length() == 0 )
        target_collection = "Default";

      // The identifier is the primary key for resources; look up the local resource
      // with this identifier in the target collection.
      result = (CollectionDescriptionHDO) DataHelper.lookupResourceByIdentity(sess,target_collection,identifier);
      // A resource new to this collection starts with status "RASM-PENDING", an open record status
      // and today's date added; an existing one keeps these values.
      if ( result == null ) {

        // No such identifier exists in this collection

        result = new CollectionDescriptionHDO();
        result.setIdentityString(identifier);
        result.setResourceStatus(DataHelper.lookupStatusCode(sess,"RASM-PENDING"));
        result.setDateAdded(new Date());
        result.setRecordStatus("OPEN");
      }

      // Set on every import, whether the resource is new or existing.
      result.setLastModified(new Date());

      log.debug("Simple attributes...");

      // The title is cut to 200 characters; the description has no limit and takes only the text
      // of the first abstract paragraph.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node,"./oai:identification/oai:title/text()", result,"title",200);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node,"./oai:description/oai:abstract/oai:p/text()", result,"description",0);
    
      log.debug("Collection...");
      // Called on every import, so an existing resource is attached again to the collection found
      // or created by name.
      result.setCollection(DataHelper.lookupOrCreateCollection(sess,target_collection));
    
      log.debug("Done...");
    
      if ( result != null ) {
        log.debug("Saving result");
        // saveOrUpdate either inserts a new resource or updates an existing one; the caller's
        // flush writes it.
        sess.saveOrUpdate(result);
      }
      else {
        log.debug("Result is null");
      }

    }
    catch ( HibernateException he ) {
      // Every failure is wrapped with the record source information so the caller can tell which
      // record failed.
      throw new SubmissionException("Problem importing record - "+record_source_information,he);
    }
    catch ( DataHelperException dhe ) {
      throw new SubmissionException("Problem importing record - "+record_source_information,dhe);
    }
    catch ( TransformerException te ) {
      throw new SubmissionException("Problem importing record - "+record_source_information,te);
    }

    return result;
  }
}
