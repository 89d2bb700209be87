/*
 * Turns one Dublin Core style metadata record into a stored collection-description resource.
 * impRecord binds the dc, dcterms, pndsterms and xsi prefixes on a scratch element and resolves
 * the identifier and collection. It then loads or creates the resource, copies text and category
 * values through MetadataSubmissionServiceImpl, rebuilds postings through GenericDCImporter and
 * saves. The caller's Hibernate session is shared by every lookup and the final save.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.CollectionDescriptionHDO;
import com.galmetro.ia.resources.ResourceHDO;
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
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RSLPImporter implements RecordImporter {

    public static Log log = LogFactory.getLog(GenericDCImporter.class);
    /**
     * Namespace URIs bound to prefixes on the scratch element built in impRecord; every XPath
     * query here resolves its prefixes through them.
     */
    public static String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
    public static String XMLNS_DCTERMS = "http://purl.org/dc/terms/";
    public static String XMLNS_PNDSTERMS = "http://purl.org/mla/pnds/terms/";
    public static String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Returns the found or new resource after saveOrUpdate; a missing identifier or collection,
     * and Hibernate, lookup or XPath failures, surface as SubmissionException.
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
                
        // The element belongs to the record's document but is never inserted; XPathAPI only reads
        // its xmlns attributes, so all four must be set before the first query.
        Element new_namespace_node = metadata_record.getOwnerDocument().createElement("NSNode");
        new_namespace_node.setAttribute("xmlns:dc", XMLNS_DC);
        new_namespace_node.setAttribute("xmlns:dcterms", XMLNS_DCTERMS);
        new_namespace_node.setAttribute("xmlns:pndsterms", XMLNS_PNDSTERMS);
        new_namespace_node.setAttribute("xmlns:xsi", XMLNS_XSI);

        CollectionDescriptionHDO result = null;

        try {
          // Lookup the identifier node in the DC record
          Node identifier_node = XPathAPI.selectSingleNode(metadata_record, "dc:identifier/text()",new_namespace_node);
  
          // Stays null when the record has no direct dc:identifier child; this path lacks .// so
          // nested identifiers are not seen here.
          String resource_identifier = null;
          if ( identifier_node != null ) {
            log.debug("Identifier node is present..."+identifier_node.getNodeValue().trim());
            identifier_node.normalize();
            resource_identifier = identifier_node.getNodeValue().trim();
          }
          else {
            log.warn("No identifier in document");
          }
  
          log.debug("Process Resource in collection "+target_collection+" with identifier \""+identifier+"\"");
    
          // If neither a supplied nor a record identifier is present, then we can't process - complain
          if ( identifier == null ) {
            // A supplied identifier is used as is; the record's value is only a fallback. Example:
            // identifier null and text " abc " gives "abc"; both absent throws.
            if ( resource_identifier != null ) {
              identifier = resource_identifier;
            }
            else {
              throw new SubmissionException("Identifier is null - "+record_source_information);
            }
          }
  
          // We always require a target collection
          if ( target_collection == null ) {
            throw new SubmissionException("Target Collection is null - "+record_source_information);
          }

          // Only the empty string reaches this branch, since null was rejected above; it becomes
          // the collection "Default".
          if ( ( target_collection == null ) || ( target_collection.length() == 0 ) ) {
            target_collection = "Default";
          }

          // Get a reference to the existing resource - may be null
          result = (CollectionDescriptionHDO)DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);

          // Only new resources get pending status, an added date and OPEN record status;
          // lastModified is refreshed on both paths.
          if ( result == null ) {

            result = new CollectionDescriptionHDO();
            result.setIdentityString(identifier);
    
            result.setResourceStatus(DataHelper.lookupStatusCode(sess,"RASM-PENDING"));
            result.setDateAdded(new Date());
            result.setRecordStatus("OPEN");
          }

          result.setLastModified(new Date());

          log.debug("Simple attributes...");
  
          // Add the attributes from dublin core mappings to the resolver record
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:title/text()",result,"title",200);
          // These paths use .// so they match at any depth below the record, unlike the identifier
          // lookup above.
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:description/text()",result,"description");
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dcterms:rightsHolder/text()",result,"rights",100);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:rights/text()",result,"rights",100);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dcterms:language/text()",result,"primaryLanguage",20);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:identifier/text()",result,"URL");
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:format/text()",result,"format",30);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:date/text()",result,"dateText",30);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//dc:source/text()",result,"source",30);
          // The thumbnail's valueURI attribute and then its text both go to preview, in this
          // order.
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//pndsterms:thumbnail/@valueURI",result,"preview",256);
          MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,".//pndsterms:thumbnail/text()",result,"preview",256);

          // Each category element is given a text path and a valueURI path, plus the vocabulary
          // name and the target property.
          MetadataSubmissionServiceImpl.processCategoryElement(metadata_record,new_namespace_node,"dcterms:license/text()","dcterms:license/@valueURI",sess,"LicenseTypes",result,"license");

          MetadataSubmissionServiceImpl.processCategoryElement(metadata_record,new_namespace_node,"dc:type/text()","dc:type/@valueURI",sess,"ItemTypes",result,"itemType");
  
          // The list of collections this resource is in
          log.debug("Collection...");
          // The collection is found by name or created in the same session, so "Default" can
          // appear on first use.
          result.setCollection(DataHelper.lookupOrCreateCollection(sess,target_collection));
  
          // Emptied so only this record's terms remain once the helpers below add theirs; read by
          // reflection, which raises the reflection exceptions caught at the end.
          Set subjects = (Set)PropertyUtils.getProperty(result,"categoryPostings");
          subjects.clear();

          log.debug("Subjects...");

          // Subjects, coverage, spatial and temporal are imported in this fixed order, each with
          // the same resource, record, namespace element and session.
          GenericDCImporter.importDCSubjects(result,metadata_record,new_namespace_node,sess);
          GenericDCImporter.importDCCoverage(result,metadata_record,new_namespace_node,sess);
          GenericDCImporter.importDCSpatial(result,metadata_record,new_namespace_node,sess);
          GenericDCImporter.importDCTemporal(result,metadata_record,new_namespace_node,sess);
  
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
          throw new SubmissionException("Problem importing record - "+record_source_information,he);
        }
        catch ( DataHelperException dhe ) {
          throw new SubmissionException("Problem importing record - "+record_source_information,dhe);
        }
        catch ( TransformerException te ) {
          throw new SubmissionException("Problem importing record - "+record_source_information,te);
        }
        catch ( IllegalAccessException iae ) { iae.printStackTrace(); }
        catch ( InvocationTargetException ite ) { ite.printStackTrace(); }
        catch ( NoSuchMethodException nsme ) { nsme.printStackTrace(); }

        return result;
    }

}
