/*
 * Maps one Dublin Core style metadata record, given as a DOM node, onto a resource entity and
 * saves it through a Hibernate session. impRecord works out the identity, finds or creates the
 * resource in the target collection and fills its simple fields through
 * MetadataSubmissionServiceImpl helpers. It then empties the resource's categoryPostings set and
 * attachments list and has the static import helpers refill them before calling saveOrUpdate. The
 * helpers share the namespace element built in impRecord for their XPath queries, and they reach
 * the resource's collections through PropertyUtils, so the clearing has to happen before they run.
 * Each category helper picks an authority in the same order: dc:scheme, then encSchemeURI, then a
 * resolved xsi:type, and otherwise "Uncontrolled".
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
 * An example of a concrete importer that tries to map onto an IA Resource
 * 
 */
public class MLAInstitutionImporter implements RecordImporter {
  
  public static Log log = LogFactory.getLog(GenericDCImporter.class);

  /**
   * Namespace URIs that impRecord binds to the dc, dcterms, pndsterms and xsi prefixes on its
   * namespace element; the XPath expressions in this class rely on those prefixes.
   */
  public static String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
  public static String XMLNS_DCTERMS = "http://purl.org/dc/terms/";
  public static String XMLNS_PNDSTERMS = "http://purl.org/mla/pnds/terms/";
  public static String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";
  public static String XMLNS_PNDSDC = "http://purl.org/mla/pnds/pndsdc/";
  
 /** 
  * <p>
  * Import a single XML node which represents a record in the terms of the metadata set.
  * </p>
  * <p>
  * The <em>namespace_node</em> contains a valid representation of the namespace declarations that
  * were in force when the <em>metadata_record</em> node was created. It is expected that implementations
  * use namespace declarations rather than direct element names in the xpath expressions.
  * </p> 
  * @param identifier This value should be used as the resource identity if provided (otherwise the resource identity will have to come from the metadata record itself)
  * @param target_collection The collection to which the imported record will belong.
  * @param metadata_record A valid XML document node containing a metadata record.
  * @param namespace_node A subnode containing attributes used to resolve the namespace declarations used in the metadata record. This is required because the namespace definitions may have been defined at a level higher than the metadata record element, and lost in the serialisation process.
  * @return The newly created resource. Return null to indicate that the resource should not be imported for reasons of policy / business rule etc.
  * @throws SubmissionException - Should be thrown if there is a problem importing the record.
  */
  public ResourceHDO impRecord(
                               String identifier,
                               String record_source_information,
                               String publisher_identity,
                               String publisher_credentials,
                               String target_collection,
                               org.w3c.dom.Node metadata_record,
                               org.w3c.dom.Node namespace_node,
                               String metadata_checksum,
                               Session sess) throws SubmissionException {

    log.debug("Metadata import create session");

 
    /*
     * Create a fake NS attr node for the NS resolution routines, these expect a context for the NS attributes
     * which in most cases is the entire document - an expensive operation to pass around, so we create a dummy
     * node here, with exactly the right attribs.
     */
    Element new_namespace_node = metadata_record.getOwnerDocument().createElement("NSNode");

    // XPath resolves these prefixes through the URIs bound here, so record elements match by
    // namespace URI whatever prefix the incoming document itself used.
    new_namespace_node.setAttribute("xmlns:dc",XMLNS_DC);
    new_namespace_node.setAttribute("xmlns:dcterms",XMLNS_DCTERMS);
    new_namespace_node.setAttribute("xmlns:pndsterms",XMLNS_PNDSTERMS);
    new_namespace_node.setAttribute("xmlns:xsi",XMLNS_XSI);

    // Declared outside the try so that it is still in scope for the return at the end of the
    // method.
    ResourceHDO result = null;

    try {
      // Look up the identity in the record, by convention use that if "identifier" is null.
      Node identifier_node = XPathAPI.selectSingleNode(metadata_record,"dc:identifier/text()",new_namespace_node);
      // Holds the trimmed text of the first dc:identifier text node under the record, or stays
      // null when the record has none.
      String resource_identifier = null;
      if ( identifier_node != null ) {
        log.debug("Identifier node is present..."+identifier_node.getNodeValue().trim());
        identifier_node.normalize();
        resource_identifier = identifier_node.getNodeValue().trim();
      }
      else {
        log.warn("No identifier in document");
      }
        
      log.debug("Process Resource in collection " + target_collection + " with identifier \"" + identifier + "\"");
      // An explicit identifier argument always wins, and the record's dc:identifier is only a
      // fallback; for example, identifier null with dc:identifier text " item-7 " gives "item-7".
      // If both are missing, the SubmissionException carries record_source_information so the
      // caller can tell which record failed.
      if ( identifier == null ) {
        if ( resource_identifier == null ) {
          throw new SubmissionException("Identifier is null - " + record_source_information);
        }
        else {
          identifier = resource_identifier;
        }
      }
  
      // A null collection is rejected here, while an empty string gets past this check and is
      // replaced with "Default" just below.
      if ( target_collection == null ) {
        throw new SubmissionException("Target Collection is null - "+record_source_information);
      }
  
      if ( target_collection == null || target_collection.length() == 0 )
        target_collection = "Default";

      // Look up the existing record, create one if it does not exist
      result = DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);
      // Resources are matched by collection and identity, and a match is updated in place. Only a
      // new resource gets its identity, the "RASM-PENDING" status, the date added and the OPEN
      // record status, so importing the same record again keeps those fields.
      if ( result == null ) {
        result = new GenericResourceHDO();
        result.setIdentityString(identifier);
        result.setResourceStatus(DataHelper.lookupStatusCode(sess,"RASM-PENDING"));
        result.setDateAdded(new java.util.Date());
        result.setRecordStatus("OPEN");
      }

      // lastModified is reset on every import, for new and existing resources alike.
      result.setLastModified(new java.util.Date());

      
      log.debug("Simple attributes...");
      // Each call gives an XPath relative to the record, the target property and, in most calls, a
      // number that is passed on to the helper. rights and preview are each targeted twice,
      // dcterms:rightsHolder before dc:rights and the valueURI attribute before the element text,
      // so changing the order of these lines can change which source ends up stored.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:title/text()",result,"title",200);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:description/text()",result,"description");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dcterms:rightsHolder/text()",result,"rights",100);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:rights/text()",result,"rights",100);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dcterms:language/text()",result,"primaryLanguage",20);
      // The URL property is filled from the same dc:identifier text that can supply the identity,
      // and importIdentifiers later also turns every dc:identifier into an attachment.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:identifier/text()",result,"URL");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:format/text()", result,"format", 30);                       // DC Format
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:date/text()", result,"dateText", 30);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//dc:source/text()", result,"source", 30);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//pndsterms:thumbnail/@valueURI", result,"preview", 256);
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record,new_namespace_node,  ".//pndsterms:thumbnail/text()", result,"preview", 256);
      
      // Takes the license from the element text or its valueURI attribute and files it under the
      // "LicenseTypes" authority before setting the license property; the dc:type call below does
      // the same with "ItemTypes" and itemType.
      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, new_namespace_node,"dcterms:license/text()", "dcterms:license/@valueURI",sess,"LicenseTypes",result,"license");

      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, new_namespace_node,"dc:type/text()", "dc:type/@valueURI",sess,"ItemTypes",result,"itemType");
      
      log.debug("Collection...");
      // The collection is looked up or created by name, which may be "Default" after the
      // empty-string substitution above.
      result.setCollection(DataHelper.lookupOrCreateCollection(sess,target_collection));
      
      
      // Update categories - remove all and start again
      Set subjects = (Set) PropertyUtils.getProperty(result, "categoryPostings");
      // Clearing this set before the import helpers run makes a re-import replace the earlier
      // postings instead of piling up. Each helper fetches this same set again through
      // PropertyUtils and adds to it.
      subjects.clear();

      // Update Attachments - remove all and start again
      List attachments = (List) PropertyUtils.getProperty(result, "attachments");
      // Emptied for the same reason, so that after importIdentifiers the list holds only this
      // record's dc:identifier values.
      attachments.clear();

      // Populate references
      importDCSubjects(result, metadata_record,new_namespace_node,sess);
      // importDCSubjects rethrows TransformerException and DataHelperException, so those end the
      // import and are wrapped by the catch blocks below. Coverage, spatial and temporal catch
      // those exceptions themselves, and the import carries on past them.
      importDCCoverage(result, metadata_record,new_namespace_node,sess);
      importDCSpatial(result, metadata_record,new_namespace_node,sess);
      importDCTemporal(result, metadata_record,new_namespace_node,sess);
      importIdentifiers(result, metadata_record,new_namespace_node,sess);
      importRelations(result, metadata_record,new_namespace_node,sess);

      log.debug("Done...");
      
      if ( result != null ) {
        log.debug("Saving result");
        // saveOrUpdate inserts a newly built GenericResourceHDO or updates the one that was looked
        // up; this method does no transaction or commit handling.
        sess.saveOrUpdate(result);
      }
      else {
        log.debug("Result is null");
      }
      
    }
    catch ( HibernateException he ) {
      // Hibernate, DataHelper and XPath failures are all wrapped with the record's source
      // information, so the caller receives a single exception type.
      throw new SubmissionException("Problem importing record - "+record_source_information, he);
    }
    catch ( DataHelperException dhe ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, dhe);
    }
    catch ( TransformerException te){
      throw new SubmissionException("Problem importing record - "+record_source_information, te);
    }
    catch ( IllegalAccessException iae ){
      iae.printStackTrace();
    }
    catch ( InvocationTargetException ite){
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme){
      nsme.printStackTrace();
    }

    return result;
  }

  /**
   * Adds a SUBJECT category posting for each comma separated term in the dc:subject elements.
   */
  protected static void importDCSubjects(Object target_object,Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, TransformerException, DataHelperException{
    try {
      // This is the same set instance that impRecord has just cleared, read again by property name
      // because the target is typed only as Object.
      Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dc:subject",namespace_node);
      for ( int i=0; i<nl.getLength(); i++) {
        Node n = nl.item(i);
        // The authority comes from the dc:scheme attribute if present, otherwise from
        // encSchemeURI, otherwise from xsi:type. An xsi:type value is mapped through
        // resolveXSITypeToAuthority with the namespace element, so a prefixed type name can be
        // resolved.
        String authority =  MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@encSchemeURI");
          if (authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type,namespace_node);
            }
          }
        }
        
        if ( authority == null )
          authority = "Uncontrolled";

        String subject = MetadataSubmissionServiceImpl.extractText(n);
        if (subject != null) {
          // Each comma-separated term becomes its own category and posting; for example "Art,
          // History ,Maps" gives "Art", "History" and "Maps" under one authority. split drops
          // trailing empty pieces, so "Art," yields only "Art", but the inner gap in "Art,,Maps"
          // reaches the lookup as an empty term.
          String[] subjects_arr = subject.split(",");
          for(int s=0; s < subjects_arr.length; s++) {
            log.debug("Processing subject/cat " + subjects_arr[s]);
            CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess,authority,subjects_arr[s].trim());
            // The subject codes should identify the relationship between the resource and the category.
              CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess,"CategoryRelations","SUBJECT");
              // The posting joins the relation category SUBJECT, taken from the
              // "CategoryRelations" authority, to the term category, with null passed as the
              // middle argument.
              CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat,null,cat);
              subjects.add(posting);
          }
        }
        else{
          log.debug("No subject keywords");
        }
      }
    }
    catch ( TransformerException te){
      te.printStackTrace();
      // Rethrown after printing so that impRecord's catch blocks wrap it in a SubmissionException.
      throw te;
    }
    catch(DataHelperException dhe){
      dhe.printStackTrace();
      throw dhe;
    }
  }
  
  /**
   * Works like importDCSubjects for dc:coverage elements, except that each posting uses the
   * COVERAGE relation.
   */
  protected static void importDCCoverage(Object target_object,Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
    // The try encloses the whole loop, so a TransformerException or DataHelperException stops the
    // remaining dc:coverage elements. Postings already added stay in the set, and impRecord
    // continues with the next helper.
    try {
      Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dc:coverage",namespace_node);
      for ( int i=0; i<nl.getLength(); i++) {
        Node n = nl.item(i);
        String authority =  MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@dc:scheme");

        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@encSchemeURI");
          if (authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type,namespace_node);
            }
          }
        }

        if ( authority == null )
          authority = "Uncontrolled";

        String subject = MetadataSubmissionServiceImpl.extractText(n);
        if (subject != null) {
            String[] subjects_arr = subject.split(",");
            for(int s=0; s < subjects_arr.length; s++) {
              log.debug("Processing coverage " + subjects_arr[s]);
              CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess,authority,subjects_arr[s].trim());
              // The subject codes should identify the relationship between the resource and the category.
      
              CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess,"CategoryRelations","COVERAGE");
              CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat,null,cat);
              subjects.add(posting);
            }
        }
        else{
          log.debug("No subject keywords");
        }
      }
    }
    catch ( TransformerException te){
      te.printStackTrace();
    }
    catch(DataHelperException dhe){
      dhe.printStackTrace();
    }
  }

  
  /**
   * Reads dcterms:spatial elements, resolves the authority the same way as the other helpers and
   * then handles the text according to that authority.
   */
  protected static void importDCSpatial(Object target_object,Node metadata_record, Node namespace_node, Session sess)
      throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{
    try {
      Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dcterms:spatial",namespace_node);
      for ( int i=0; i<nl.getLength(); i++) {
        Node n = nl.item(i);
        String authority =  MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@dc:scheme");
        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@encSchemeURI");
          if (authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type,namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }
        
        String subject = MetadataSubmissionServiceImpl.extractText(n);
        
        log.debug("Process DC Spatial subject : " + authority + "," + subject);
        if (subject != null) {
          // For this authority the comma-separated text is treated as a path down a hierarchy. For
          // example, "Europe, United Kingdom, England" creates or finds Europe at the top, then
          // each later term under the previous one through the four-argument lookup. A single
          // SPATIAL posting points at the deepest term, England.
          if(authority.equalsIgnoreCase("http://purl.org/dc/terms/TGN"))  // Getty Thesaurus of Geographic Names
            {
              // This inner try catches DataHelperException for this one element only, so the other
              // spatial elements are still processed.
              try {
                String subjects_arr[] = subject.split(",");
                CategoryHDO parent = DataHelper.lookupOrCreateCategory(sess, authority,subjects_arr[0].trim());
                if(parent != null)
                  {
                    for(int j = 1; j < subjects_arr.length; j++)
                      {
                        parent = DataHelper.lookupOrCreateCategory(sess, authority, parent, subjects_arr[j].trim());
                      }
  
                      CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess,"CategoryRelations","SPATIAL");
                      CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat,null,parent);
                      subjects.add(posting);
                  }
                }
                catch(DataHelperException dhe){
                dhe.printStackTrace();
              }
            }
          else if(authority.equalsIgnoreCase("http://purl.org/mla/pnds/terms/OSGridRef")) { // UK Ordnance survey Grid
            String gridref_str = subject.trim();
            log.debug("Processing OSGridRef " + gridref_str);
            double[] gb_gridref = GridConverter.GridToOriginNE(gridref_str);
            DataHelper.lookupOrCreateCategory(sess,authority,gridref_str);  // add it

            if(gb_gridref != null && gb_gridref.length == 3)
              log.debug("Processing Northing:" + gb_gridref[1] + ", Easting:" + gb_gridref[0] + ", scale=" + gb_gridref[2]);
          }
          else { // something else - process as topical keywords
            // Any other authority is treated like subjects: every comma-separated term gets its
            // own category and its own SPATIAL posting.
            String[] subjects_arr = subject.split(",");
            for(int s=0; s < subjects_arr.length; s++) {
              log.debug("Processing subject/cat " + subjects_arr[s]);
              CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess,authority,subjects_arr[s].trim());
              CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess,"CategoryRelations","SPATIAL");
              CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat,null,cat);
              subjects.add(posting);
            }
          }
        }
        else{
          log.debug("No spatial keywords");
        }
      }
    }
    catch ( TransformerException te){
      te.printStackTrace();
    }
    catch(DataHelperException dhe){
      dhe.printStackTrace();
    }
  }


static protected void importDCTemporal(Object target_object, Node metadata_record, Node namespace_node, Session sess)
throws IllegalAccessException, InvocationTargetException, NoSuchMethodException{

    try {
      // Temporal terms are read but not yet stored
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dcterms:temporal",namespace_node);
      for ( int i=0; i<nl.getLength(); i++) {
        Node n = nl.item(i);
        String authority =  MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@dc:scheme");
        if ( authority == null ) {
          authority = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@encSchemeURI");
          if (authority == null ) {
            String type = MetadataSubmissionServiceImpl.extractAttr(n,namespace_node,"@xsi:type");
            if ( type != null ) {
              authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type,namespace_node);
            }
          }
        }

        if ( authority == null ) {
          authority = "Uncontrolled";
        }
        
        String subject = MetadataSubmissionServiceImpl.extractText(n);
      
      }
    }
    catch ( TransformerException te){
      te.printStackTrace();
    }
  }

  /**
   * Adds one URLLocatorHDO per dc:identifier element, in document order, to the attachments list
   * that impRecord cleared beforehand.
   */
  static protected void importIdentifiers(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    // Populate attachments
    try {
      List attachments  = (List) PropertyUtils.getProperty(target_object, "attachments");
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dc:identifier",namespace_node);
      for ( int i=0; i<nl.getLength(); i++) {
        Node n = nl.item(i);
        // The element text is passed to the locator without any further checking, so the
        // attachment URL is exactly what extractText returns for that element.
        String uri = MetadataSubmissionServiceImpl.extractText(n);
        attachments.add(new URLLocatorHDO(uri));
      }
    }
    catch ( TransformerException te){
      te.printStackTrace();
    }

  }

  static protected void importRelations(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    // Relations are selected but not yet added to the attachments
    try {
      List attachments = (List) PropertyUtils.getProperty(target_object, "attachments");
      NodeList nl = XPathAPI.selectNodeList(metadata_record,"./dc:relation",namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
      }
    }
    catch (TransformerException te) {
      te.printStackTrace();
    }
  }
}
