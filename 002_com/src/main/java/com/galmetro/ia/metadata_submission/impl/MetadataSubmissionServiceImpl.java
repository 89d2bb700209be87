/*
 * Turns a submitted metadata record into a stored resource. The string form of submit parses the
 * record with the shared factory and hands the root element to the DOM form. The DOM form picks a
 * RecordImporter by the element's namespace and local name, runs it inside a fresh Hibernate
 * session, commits, and passes any resource returned to classification and, by setting, to review.
 * setApplicationContext and then init must run before any submit, because submit takes the session
 * factory from the context and uses the services that init fetches. The static helpers copy XPath
 * results onto beans, categories and availability records for importers to call.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.auto_classifier.ClassificationException;
import com.galmetro.ia.auto_classifier.ClassificationService;
import com.galmetro.ia.metadata_submission.MetadataSubmissionService;
import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.metadata_submission.SubmissionResult;
import com.galmetro.ia.resources.AvailabilityHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.review.ReviewException;
import com.galmetro.ia.review.ReviewService;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.spatial.address.PlaceHDO;
import com.galmetro.ia.util.AddressVO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;
import com.galmetro.ia.util.PostcodeVO;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.utils.PrefixResolverDefault;
import org.apache.xpath.XPathAPI;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Spring-managed service that parses a submitted metadata record, picks a RecordImporter by the
 * root element's namespace and local name, stores the result and passes it on to classification,
 * and to review when the system property ia.core.EditorReview is true.
 * It also holds static XPath-to-bean helpers that importers call.
 */
public class MetadataSubmissionServiceImpl implements MetadataSubmissionService, ApplicationContextAware, ApplicationListener {

  private ApplicationContext ctx = null;
  /**
   * Static, so every instance and every call shares it; submit reapplies the parser settings
   * before each parse.
   */
  protected static DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
  public static Log log=LogFactory.getLog(MetadataSubmissionServiceImpl.class);
  /**
   * Null until init runs; submit calls it for every non-null imported resource.
   */
  public ClassificationService classification_service = null;
  /**
   * Null until init runs; used only when the review property is "true".
   */
  public ReviewService review_service = null;
  /**
   * Keys are "namespaceURI:localName" of a record's root element, plus the fallback key "DEFAULT";
   * setImporters replaces the whole map.
   */
  private Map importers = new HashMap();

  public MetadataSubmissionServiceImpl() {
    log.info("New PublishServiceImpl");
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }

  public SubmissionResult submit(String identifier,
                     String metadata_prefix,
                     String datestamp,
                     String record_source_information, 
                     String publisher_identity,
                     String publisher_credentials,
                     String target_collection,
                     String metadata_record,
                     String metadata_checksum)
    throws SubmissionException {

    SubmissionResult result = null;

    // Parse the serialised metadata_record into a DOM element, then call the DOM version of submit
    // and return the results of the internal call up the stack.
    try {
      // Namespace awareness is needed so getNamespaceURI and getLocalName return values; without
      // it the DOM submit only warns and imports nothing.
      dbf.setNamespaceAware(true); 
      // External general and parameter entities are turned off and entity references are not
      // expanded, so the parser does not load outside content named in the record.
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setExpandEntityReferences(false);
      DocumentBuilder docBuilder = dbf.newDocumentBuilder();
      // The string is encoded to UTF-8 bytes before parsing, so the parser reads those bytes
      // rather than the Java string.
      Document result_doc = docBuilder.parse(new ByteArrayInputStream(metadata_record.getBytes("UTF-8")));

      result = submit(identifier,
              metadata_prefix,
              datestamp,
              record_source_information, 
              publisher_identity,
              publisher_credentials,
              target_collection,
              result_doc.getDocumentElement(),
              metadata_checksum);
    }
    catch ( ParserConfigurationException pce ) {
      // Every parse or encoding failure is wrapped with the message "Unknown"; the cause carries
      // the detail.
      throw new SubmissionException("Unknown",pce);
    }
    catch ( UnsupportedEncodingException uee ) {
      throw new SubmissionException("Unknown",uee);
    }
    catch ( SAXException saxe ) {
      throw new SubmissionException("Unknown",saxe);
    }
    catch ( IOException ioe ) {
      throw new SubmissionException("Unknown",ioe);
    }

    return result;
  }

  public SubmissionResult submit(String identifier,
                     String metadata_prefix,
                     String datestamp,
                     String record_source_information, 
                     String publisher_identity,
                     String publisher_credentials,
                     String target_collection,
                     Node doc_elem,
                     String metadata_checksum)
    throws SubmissionException {

    // A null element is rejected before logging, so the log lines below can call methods on it.
    if ( doc_elem == null )
      throw new SubmissionException("Null element sumbitted");

    log.info("Importing DOM based record : "+doc_elem+" from "+record_source_information + "supplied identifier="+identifier+" prefix="+metadata_prefix);

    log.debug("Document Node Name : "+doc_elem.getNodeName());
    log.debug("Document Node Namespace : "+doc_elem.getNamespaceURI());

    Session sess = null;

    // A root element with no namespace or no local name only logs a warning; no session is opened
    // and the method still returns a successful result.
    if ( ( doc_elem == null ) || ( doc_elem.getNamespaceURI() == null ) || ( doc_elem.getLocalName() == null ) ) {
      log.warn("Missing info in document submission");
    }
    else {

      try {

        log.debug("Metadata import create session");
        // A new session is opened for each submission and always closed in the finally block.
        SessionFactory factory = (SessionFactory)ctx.getBean("INodeSessionFactory");
        sess = factory.openSession();
  
        ResourceHDO resource = null;
        String namespace_uri = doc_elem.getNamespaceURI();
        String doc_elem_name = doc_elem.getLocalName();
        // For example, namespace "urn:x" and local name "rec" give the key "urn:x:rec".
        String importer_signature = namespace_uri+":"+doc_elem_name;
  
        log.debug("Looking up importer: "+importer_signature);
        RecordImporter importer = (RecordImporter) importers.get(importer_signature);
        if ( importer == null )
        {
          // Any root element without its own importer falls back to the "DEFAULT" entry; without
          // one the submission fails.
          importer = (RecordImporter) importers.get("DEFAULT");
          if ( importer == null )
            throw new SubmissionException("Unable to get importer for key "+importer_signature+" and default not available");
        }
  
        // Get the metadata format handler from the importer spring beans
        log.debug("Processing "+importer_signature+" using importer "+importer.getClass().getName());
  
        // XPath prefixes an importer uses resolve against the namespace declarations in scope on
        // the root element, unless the importer builds its own namespace node.
        resource = importer.impRecord(identifier, 
                                      record_source_information, 
                                      publisher_identity,
                                      publisher_credentials,
                                      target_collection,
                                      doc_elem, 
                                      doc_elem, // The supplied element also serves as the namespace node.
                                      metadata_checksum, 
                                      sess);

        // Flushing writes the importer's saves, and the commit on the JDBC connection makes them
        // durable before classification starts, so a later classification or review failure does
        // not undo the import.
        sess.flush();
        sess.connection().commit();
  
        log.debug("If resource flushed OK, pass to classification and review services");
  
        // Submit to the classification service, then maybe to review.
        if ( resource != null ) {
          // Runs only when the importer returned a resource; a null result skips both
          // classification and review.
          classification_service.submit(resource);

          // Then to review, when the system property ia.core.EditorReview is true
          if ( DataHelper.getSystemProperty(sess, "ia.core.EditorReview", "false").equals("true") ) {
            review_service.submit(resource, sess);
          }
        }
      }
      catch ( HibernateException he ) {
        // Each checked failure is wrapped with a message naming the stage that failed; the session
        // is still closed by the finally block.
        throw new SubmissionException("Problem importing record",he); 
      }
      catch ( ClassificationException ce ) {
        throw new SubmissionException("Problem classifying new resource",ce); 
      }
      catch ( ReviewException re ) {
        throw new SubmissionException("Problem passing new resource to review",re); 
      }
      catch ( DataHelperException dhe ) {
        throw new SubmissionException("Problem reading the review setting",dhe); 
      }
      catch ( SQLException sqle ) {
        throw new SubmissionException("Unknown problem in submission",sqle); 
      }
      finally {
        // Errors while closing are ignored, so they never replace an exception already on its way
        // out.
        if ( sess != null ) {
          try {
            log.debug("Metadata import close session");
            sess.close();
          }
          catch ( Exception e ) {
          }
        }
      }
    }
    
    log.debug("Submission completed");
    // Always reports success; failures reach the caller only as a SubmissionException.
    return new SubmissionResult(true);
  }

  public static void setSimpleAttr(Node metadata_record,
                                   Node namespace_node,
                                   String xpath,
                                   Object target_object,
                                   String property_name_path) 
    throws TransformerException {

      // No length limit (0) and no tidying.
      setSimpleAttr(metadata_record, namespace_node, xpath, target_object, property_name_path, 0, false);
  }

  public static void setSimpleAttr(Node metadata_record,
                                   Node namespace_node,
                                   String xpath,
                                   Object target_object,
                                   String property_name_path,
                                   int max_len)
    throws TransformerException {
      // No tidying; a max_len of 0 or less means no limit.
      setSimpleAttr(metadata_record, namespace_node, xpath, target_object, property_name_path, max_len, false);
  }

  public static void setSimpleAttr(Node metadata_record,
                                   Node namespace_node,
                                   String xpath,
                                   Object target_object,
                                   String property_name_path,
                                   int max_len,
                                   boolean tidy )
    throws TransformerException {


    try {
      log.debug("setSimpleAttr "+xpath+","+property_name_path);
      // Only the first matching node is used; the path should select a text or attribute node,
      // because an element's node value is null and leaves the property unchanged.
      Node value = XPathAPI.selectSingleNode(metadata_record,xpath,namespace_node);

      if ( ( value != null ) && ( value.getNodeValue() != null ) && ( value.getNodeValue().length() > 0 ) ) { 
        String str_value = value.getNodeValue();
	// When tidy is set the value is trimmed and lower-cased first, so " ABC " becomes "abc".
	if (tidy)
	  str_value = str_value.trim().toLowerCase();
	  // Truncation applies whether or not tidy is set; with max_len 200, a 250-character value
	  // keeps its first 200 characters.
	  if (max_len > 0 && str_value.length() > max_len)
          	str_value = str_value.substring(0,max_len);
        log.debug("set "+property_name_path+" to "+str_value);
        // PropertyUtils accepts nested paths such as "a.b"; the value is always set as a String.
        PropertyUtils.setProperty(target_object, property_name_path, str_value);
        
      }
    }
    catch ( IllegalAccessException iae ) {
      // Reflection errors are printed and swallowed, so an unknown property leaves the bean as it
      // was; only XPath errors reach the caller.
      iae.printStackTrace();
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }
  }

  protected void setRefdataAttr( Object target_object,
                                 Class target_class_name, 
			         String property_name_path,
			         java.lang.String oql,
			         Object[] params,
			         boolean create_missing,
                                 Session sess) 
  {
    try {
      // Every parameter is bound as a Hibernate string, so every value in params is treated as
      // text.
      Type[] types = new Type[params.length];
      for (int i=0; i<params.length; i++ )
        types[i] = Hibernate.STRING;
      List matching_objects = sess.find(oql, params, types);
      // Zero or several matches only log, and the property keeps its value; only exactly one match
      // is set.
      if ( matching_objects.size() != 1 ) {
        log.debug("Unable to lookup reference data, creating instance of "+target_class_name.getName());
      }
      else {
        log.debug("Object located, setting reference data "+property_name_path+" to "+matching_objects.get(0));
        PropertyUtils.setProperty(target_object, property_name_path, matching_objects.get(0) );
      }
    }
    catch ( HibernateException he ) {
      // All errors are printed and swallowed; the caller gets no sign of failure.
      he.printStackTrace();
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
   * Returns null when nothing matches, when the value is null or empty, or when the path cannot be
   * evaluated.
   */
  protected static String extractAttr(Node node, Node namespace_node, String spec) {
    try {
      Node n = XPathAPI.selectSingleNode(node,spec,namespace_node);

      if ( n == null ) 
        return null;
      else{
        // Normalising merges adjacent text nodes beneath the match before its value is read.
        n.normalize();
        String result = n.getNodeValue();
        if ( ( result == null ) || ( result.length() <= 0 ) )
          return null;
        else 
          return result;
      }
    }
    catch ( TransformerException te ) {
      return null;
    }
  }

  protected static String extractText(Node n) {
    try {
      // Takes the first text child of the node; no namespace node is needed because the path has
      // no prefixes.
      Node node = XPathAPI.selectSingleNode(n,"./text()");

      if ( node == null ) 
        return null;
      else {
        node.normalize();
        // Unlike extractAttr, an empty value is returned as it is rather than turned into null.
        return node.getNodeValue();
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
    return null;
  }

  protected static String resolveXSITypeToAuthority(String type, Node namespace_node) {
    String authority = null;

    if ( type != null ) {

      // A value with no colon, such as "LCSH", is returned unchanged.
      if ( type.indexOf(':') == -1 ) {
        authority = type;
      } else {

        // Only an exact prefix:name pair is resolved; a value such as "a:b:c" gives three parts
        // and is returned unchanged.
        String[] pair = type.split(":");
        if ( pair.length == 2 ) {

          PrefixResolverDefault resolver = new PrefixResolverDefault(namespace_node);
          authority = resolver.getNamespaceForPrefix(pair[0]) + ":" + pair[1];
          log.debug("Authority URL is " + authority);
        } else {
          authority = type;
        }
      }
    }

    return authority;
  }

  protected static void importAvailability(ResourceHDO res,
                                           Node metadata_record, 
                                           Node namespace_node, 
                                           Session sess) 
    throws TransformerException {

    // clear out any existing availability records for this resource
    res.getAvailability().clear();

    // Get the list of all available nodes and step through them
    NodeList nl = XPathAPI.selectNodeList(metadata_record, "./ci:availability", namespace_node); 
    // Clearing first means a re-import replaces the resource's availability list instead of adding
    // to it; the ci prefix must be bound on namespace_node.
    for (int i = 0; i < nl.getLength(); i++)
    {
      // A DataHelper or XPath failure skips only the current availability entry; the loop goes on
      // with the next one.
      try {

        Node n = nl.item(i);

        AvailabilityHDO availability_info = new AvailabilityHDO();  

        // set simple availability info
        availability_info.setAvailabilityTimes(getString(n, "ci:timetextual",namespace_node));

        // Get Service coverage values, then create or retrieve PlaceHDO objects and add them to availability record
        String area_served = getString(n, "ci:servicecoverage",namespace_node);
        // The postcode is read once and used both for the delivery point and for the delivery
        // address below.
        String delivery_postcode = getString(n, "ci:address/ci:postcode",namespace_node);

        // lookup and add postcode and place objects if they exist
        if ( area_served != null ) {
          // The service coverage text is treated as a post town name, found or created through the
          // session.
          PlaceHDO place = DataHelper.lookupOrCreatePostTownName(sess, area_served );
          availability_info.setAreaServed(place);
        }

        // delivery point
        if ( ( delivery_postcode != null ) && ( delivery_postcode.length() > 0 ) ) {
          // PostcodeVO splits the code into its outcode and incode, and only those two parts are
          // used for the lookup.
          PostcodeVO pc_vo = new PostcodeVO(delivery_postcode);
          PlaceHDO place = DataHelper.lookupOrCreatePostcode( sess, pc_vo.getOutcode(), pc_vo.getIncode(), null, null, null, null, null, null );
          // A lookup that returns null leaves the delivery point unset but keeps the rest of the
          // entry.
          if ( place != null )
            availability_info.setDeliveryPoint(place);
        }

        // delivery address
        availability_info.setDeliveryAddress( new AddressVO( getString( n, "ci:address/ci:name",namespace_node),
                                                             getString( n, "ci:address/ci:number",namespace_node),
                                                             getString( n, "ci:address/ci:street",namespace_node),
                                                             getString( n, "ci:address/ci:posttown",namespace_node),
                                                             getString( n, "ci:address/ci:county",namespace_node),
                                                             getString( n, "ci:address/ci:country",namespace_node),
                                                             delivery_postcode,
                                                             getString( n, "ci:address/ci:textual",namespace_node) ));

        // contact details
        availability_info.setContactName(getString( n, "ci:contact/ci:name",namespace_node));
        availability_info.setContactName2(getString( n, "ci:contact/ci:name2",namespace_node));
        availability_info.setContactName3(getString( n, "ci:contact/ci:name3",namespace_node));
        availability_info.setContactPhone(getString( n, "ci:contact/ci:phone",namespace_node));
        availability_info.setContactPhone2(getString( n, "ci:contact/ci:phone2",namespace_node));
        availability_info.setContactFax(getString( n, "ci:contact/ci:fax",namespace_node));
        availability_info.setContactEmail(getString( n, "ci:contact/ci:email",namespace_node));
   
        // add this availability record to the resource's list of availability records.
        res.getAvailability().add(availability_info);
      }
      catch (DataHelperException dhe)
      {
        dhe.printStackTrace();
      }
      catch (TransformerException te)
      {
    	te.printStackTrace();
      }
    }
  }


  /**
   * Returns the first text child of the first match, so a matching element with no text gives
   * null.
   */
  protected static String getString(Node metadata_record, String xpath, Node namespace_node)
                         throws TransformerException
  {
    Node value = XPathAPI.selectSingleNode(metadata_record, xpath, namespace_node);
    if (value != null) {
      return extractText(value);
    }
    return null;
  }

  /**
   * Must run after setApplicationContext, because it reads both services from the context.
   */
  public void init() {
    log.debug("init()");

    log.debug("Obtaining references for classification service and review control service");
    classification_service = (ClassificationService) ctx.getBean("ClassificationService");
    review_service = (ReviewService) ctx.getBean("ReviewControlService");
  }

  /**
   * Replaces the map built by the constructor, so any importer added earlier is dropped.
   */
  public void setImporters(Map importers) {
    this.importers = importers;
  }

  /**
   * Returns null and leaves the bean untouched when neither path matches or when an XPath error
   * occurs.
   */
  public static CategoryHDO processCategoryElement(Node parent_element,
                                                    Node namespace_node, 
                                                    String name_xpath,
                                                    String code_xpath,
                                                    Session sess,
                                                    String authority,
                                                    Object bean,
                                                    String property_name) 
   throws SubmissionException {

    CategoryHDO result = null;
    try {
      String name = null;
      String code = null;

      Node name_node = XPathAPI.selectSingleNode(parent_element, name_xpath, namespace_node );
      Node code_node = XPathAPI.selectSingleNode(parent_element, code_xpath, namespace_node );
      // Node values are null for elements, so the paths should select text or attribute nodes.
      if ( name_node != null )
        name = name_node.getNodeValue();
      if ( code_node != null )
        code = code_node.getNodeValue();

      // An element the record does not have leaves the property as it is.
      if ( ( name_node != null ) || ( code_node != null ) )
        result = setCategoryProperty( sess, 
                                    authority, 
                                    code,
                                    name,
                                    bean, 
                                    property_name ); 
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }

    return result;
  }

  /**
   * Sets the looked-up or created category on the bean and returns it; a found or created category
   * is still returned when setting the property fails.
   */
  public static CategoryHDO setCategoryProperty(Session sess, 
                                                String authority, 
                                                String code,
                                                String name,
                                                Object bean, 
                                                String property_name ) 
  throws SubmissionException {

    CategoryHDO result = null;

    try {
      // Name and code are each optional, but at least one must be present
      if ( ( ( name != null ) && ( name.length() > 0 ) ) || 
           ( ( code != null ) && ( code.length() > 0 ) ) ) {
  
        // A missing code takes the name, so name "Museums" with code null is looked up with code
        // "Museums"; an empty code is not null and stays empty.
        if ( code == null )
          code = name;
  
        // The category is found or created by authority and code; the name is passed along with
        // them.
        result = DataHelper.lookupOrCreateCategory( sess, authority, code, name);
  
        if ( result != null ) {
          PropertyUtils.setProperty(bean, property_name, result);
        }
      }
      else {
        // If we were passed a name code pair, but neither is significant, then
        // throw an exception.
        throw new SubmissionException("No name or code, cannot process");
      }
    }
    catch ( IllegalAccessException iae ) {
      // Reflection and DataHelper failures are printed and swallowed; only the missing
      // name-and-code case throws.
      iae.printStackTrace();
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }

    return result;
  }

  public void onApplicationEvent(ApplicationEvent evt)
  {
    // Every Spring event is printed to standard error; nothing else reacts to it.
    System.err.println("Spring event : "+evt);
  }
}
