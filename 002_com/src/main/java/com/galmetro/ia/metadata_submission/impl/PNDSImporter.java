/*
 * Imports one PNDS-style Dublin Core record into a ResourceHDO through a Hibernate session.
 * impRecord finds the resource by collection and identifier or creates a pending one, copies
 * simple fields, then rebuilds category postings, temporal coverage, agents and attachments before
 * saving. The static helpers select nodes with XPath relative to the record and reach the
 * resource's collections by bean property name through PropertyUtils, so the resource must expose
 * categoryPostings, agents, temporalCoverage and attachments. impRecord clears the postings and
 * agents sets before their helpers run, because those helpers only add; importTemporal and
 * importRelations clear their own collections.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.AdditionalElementDTO;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.ExtensionElementDefHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.ResAgentHDO;
import com.galmetro.ia.resources.ResourceAgentDTO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.resources.TemporalCoverageStatementDTO;
import com.galmetro.ia.resources.URLLocatorHDO;
import com.galmetro.ia.semantics.CategoryHDO;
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
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PNDSImporter implements RecordImporter {

  public static Log log = LogFactory.getLog(PNDSImporter.class);


  public ResourceHDO impRecord(String identifier, String record_source_information, String publisher_identity, String publisher_credentials, String target_collection, Node metadata_record,  Node namespace_node,  String metadata_checksum, Session sess) throws SubmissionException {
    log.debug("Metadata import create session");
    ResourceHDO result = null;
    try {

      // Typical record id dc:identifier/text()
      // If we can find an id, then check for a matching resource, otw create one

      org.apache.xpath.XPathAPI.selectSingleNode(metadata_record, "dc:identifier/text()", namespace_node);

      // A null collection is refused below, an empty one is "Default"
      if ( ( target_collection != null ) && ( target_collection.length() == 0 ) )
        target_collection = "Default";

      // The lookup is keyed by collection name and the identifier argument, not by the record's
      // dc:identifier; a null for either goes to the throw below.
      if ( ( identifier != null ) && ( target_collection != null ) ) {
        result = DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);
      }
      else
      {
        throw new SubmissionException("Identifier ("+identifier+") or Target Collection ("+target_collection+") - "+record_source_information);
      }

      // New resources start in RASM-PENDING with dateAdded set; an existing resource keeps its
      // status and dateAdded, and only lastModified is refreshed on every import.
      if ( result == null ) {
        result = new GenericResourceHDO();
        result.setIdentityString(identifier);
        result.setResourceStatus(DataHelper.lookupStatusCode(sess, "RASM-PENDING"));
        result.setDateAdded(new Date());
      }

      result.setLastModified(new Date());

      // Simple attributes that may or may not be present in the XML doc
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dc:title/text()", result, "title");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dc:description/text()", result, "description");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dc:rights/text()", result, "rights");
      // For a new resource identityString was set from the identifier argument; this call sets it
      // again from the record's own dc:identifier, which may differ from the key used for the
      // lookup.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dc:identifier/text()", result, "identityString");
      // These paths start with //, so they search the whole document rather than only beneath
      // metadata_record.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "//e20cl:material/text()", result, "material");
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "//e20cl:size/text()", result, "physicalExtent");
      // This targets the same rights property as the dc:rights call above and runs after it, so
      // when both elements are present and written, the rightsHolder text is what the property
      // ends up holding.
      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dcterms:rightsHolder/text()", result, "rights");

      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, namespace_node, "dcterms:license/text()", "dcterms:license/@valueURI", sess, "LicenseTypes", result, "license");
      MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, namespace_node, "dc:type/text()", "dc:type/@valueURI", sess, "ItemTypes", result, "itemType");


      MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node, "dc:thumbnail/text()", result, "preview",256);

      // The collection is set on every import, for found and new resources alike.
      result.setCollection(DataHelper.lookupOrCreateCollection(sess, target_collection));

      // Handle subjects
      Set subjects = (Set) PropertyUtils.getProperty(result,"categoryPostings");
      // Cleared here because importDCSubjects only adds; without it a re-import would keep the
      // postings of the earlier record next to the new ones.
      subjects.clear();
      importDCSubjects("dc:subject", "Subject", result, metadata_record, namespace_node, sess);
      importDCSubjects("dcterms:spatial", "Spatial", result, metadata_record, namespace_node, sess);
      // importDCSubjects prefixes ./, so nested extension paths are also resolved beneath the
      // record element.
      importDCSubjects("pndsterms:extension/e20cl:relatedSubject", "RelatedSubject", result, metadata_record, namespace_node, sess);
      importDCSubjects("pndsterms:extension/e20cl:relatedEvent", "RelatedEvent", result, metadata_record, namespace_node, sess);
	  importTemporal(result, metadata_record, namespace_node, sess);

      // handle agents
      
      log.debug("Processing agents");
      
      Set agents = (Set) PropertyUtils.getProperty(result,"agents");
      agents.clear();
      // The last argument is the agent type used when an element has no type attribute: 0 here, 1
      // (the person code in importAgents) for relatedPerson and 2 (the organisation code) for
      // relatedOrganisation; all five calls fill the one agents set cleared above.
      importAgents("dc:creator", "Creator", result, metadata_record, namespace_node, sess, 0);
      importAgents("dc:contributor", "Contributor", result, metadata_record, namespace_node, sess, 0);
      importAgents("dc:publisher", "Publisher", result, metadata_record, namespace_node, sess, 0);
      importAgents("pndsterms:extension/e20cl:relatedPerson", "Related", result, metadata_record, namespace_node, sess, 1);
      importAgents("pndsterms:extension/e20cl:relatedOrganisation", "Related", result, metadata_record, namespace_node, sess, 2);
      
      // Bean-access exceptions from importRelations are not caught inside it, so they reach the
      // catches below and abort the import.
      importRelations(result, metadata_record, namespace_node, sess);

      if ( result != null ) {
        log.debug("Saving result");
        sess.saveOrUpdate(result);
      }
      else {
        log.debug("Result is null");
      }
    }
    catch ( HibernateException he ) {
      // Each checked failure is wrapped with record_source_information so the caller can tell
      // which submitted record failed; the finally block only logs.
      throw new SubmissionException("Problem importing record - "+record_source_information, he);
    }
    catch ( DataHelperException dhe ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, dhe);
    }
    catch ( TransformerException te ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, te);
    }
    catch ( IllegalAccessException iae ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, iae);
    }
    catch ( InvocationTargetException ite ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, ite);
    }
    catch ( NoSuchMethodException nsme ) {
      throw new SubmissionException("Problem importing record - "+record_source_information, nsme);
    }
    finally {
      log.debug("All done");
    }


    return result;
  }

  /**
   * Adds one category posting per value of each element_name child of the record. The authority
   * comes from dc:scheme, then a resolved xsi:type, then an "Uncontrolled" scheme chosen by
   * posting_type. Postings are only added, so the caller must clear the set first. An XPath or
   * category error is printed and thrown on, so the record is not saved with part of them.
   */
  protected static void importDCSubjects(String element_name, String posting_type, Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws TransformerException, DataHelperException {
    try {
      Set subjects = (Set) PropertyUtils.getProperty(target_object,"categoryPostings");

      // Prefixing ./ makes the path relative to the record, so element_name must be a child path
      // such as dc:subject.
      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, "./"+element_name, namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");

        if ( authority == null ) {
          String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
          authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
        }

        // posting_type is compared ignoring case, so Subject and SUBJECT both get
        // Uncontrolled-Subject, while RelatedSubject and RelatedEvent fall to plain Uncontrolled.
        if ( authority == null ) {
          if ( posting_type.equalsIgnoreCase("SUBJECT") )
            authority = "Uncontrolled-Subject";
          else if ( posting_type.equalsIgnoreCase("SPATIAL") )
            authority = "Uncontrolled-Spatial";
          else
            authority = "Uncontrolled";
        }

        String subject = MetadataSubmissionServiceImpl.extractText(n);

        // Spatial values are not split: "Leeds, West Yorkshire" becomes one category of that name,
        // whereas for any other type it would become the two categories Leeds and West Yorkshire.
        if ( posting_type.equalsIgnoreCase("SPATIAL") ) {
          CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subject.trim());
          CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", posting_type);
          CategoryPostingHDO posting = new CategoryPostingHDO(posting_type_cat, null, cat);
          subjects.add(posting);
        }
        else {
          // String.split drops trailing empty pieces but keeps inner ones, so "a,,b" yields a, an
          // empty name and b, each trimmed and looked up.
          String[] subjects_arr = subject.split(",");
          for(int s = 0; s < subjects_arr.length; s++)
          {
            log.debug("Processing subject/cat " + subjects_arr[s]);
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

  /**
   * Adds one ResourceAgentDTO per element_name child with non-blank text, linking the agent found
   * or created by name and type to the relation category under AgentRelations. It only adds, and
   * it prints and swallows every checked exception, so a failing agent ends this loop but not the
   * record import.
   */
  protected static void importAgents(String element_name, String relation, Object target_object, Node metadata_record, Node namespace_node, Session sess, int default_type) {
    log.debug("importAgents : "+element_name+" rel="+relation);

    try {
      Set agents = (Set) PropertyUtils.getProperty(target_object,"agents");

      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, "./"+element_name, namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        String type_str = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@type");
        String name = MetadataSubmissionServiceImpl.extractText(n);
        ResAgentHDO agent = null;
        int type = 0;

        // No attribute gives default_type, person gives 1 and organisation gives 2, matched
        // ignoring case; any other value keeps 0, so type="family" on a relatedOrganisation yields
        // 0, not 2.
        if ( type_str == null )
          {
            type = default_type;
          }
        else if ( type_str.equalsIgnoreCase("person") )
          {
            type = 1;
          }
        else if ( type_str.equalsIgnoreCase("organisation") )
          {
            type = 2;
          }

        // Missing or blank text adds no agent; lookupOrCreateAgent receives the untrimmed name.
        if ( ( name != null ) && ( name.trim().length() > 0 ) ) {
          agent = DataHelper.lookupOrCreateAgent(sess, name, type);

          if ( agent != null ) {
            log.debug("Adding agent "+agent);
            CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, "AgentRelations", relation);
            agents.add(new ResourceAgentDTO(cat,null,agent));
          }
        }
      }
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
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
  }

  /**
   * Replaces the temporalCoverage set with one statement per dcterms:temporal child, holding the
   * raw element text with the other four constructor arguments null, so no dates are parsed here.
   * The set is cleared first, so a failure afterwards leaves it empty or partly filled; errors are
   * printed, not thrown.
   */
  protected static void importTemporal(Object target_object, Node metadata_record, Node namespace_node, Session sess) {
    try {
      Set coverage_statements = (Set) PropertyUtils.getProperty(target_object,"temporalCoverage");
      coverage_statements.clear();

      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, "./dcterms:temporal", namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        String text = MetadataSubmissionServiceImpl.extractText(n);
        coverage_statements.add(new TemporalCoverageStatementDTO(null,null,null,null,text));
      }
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
    catch ( InvocationTargetException ite ) {
      ite.printStackTrace();
    }
    catch ( NoSuchMethodException nsme ) {
      nsme.printStackTrace();
    }
  }

  /**
   * Replaces the additionalElements list with one AdditionalElementDTO per element under
   * pndsterms:extension, holding its text and a definition found or created from the element's
   * namespace URI and local name. An XPath error is ignored without printing; other failures are
   * printed.
   */
  protected static void importExtensionElements(Object target_object, Node metadata_record, Node namespace_node, Session sess) {
    try {
      List additional_elements = (List) PropertyUtils.getProperty(target_object,"additionalElements");
      additional_elements.clear();

      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, "./pndsterms:extension/*");
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);
        // Only Element nodes are kept, so text, comment and whitespace nodes inside the extension
        // are skipped.
        if ( n instanceof Element ) {
          Element e = (Element) n;
          String text = MetadataSubmissionServiceImpl.extractText(n);
          String element_name = e.getLocalName();
          String namespace = e.getNamespaceURI();
          ExtensionElementDefHDO elem_def = DataHelper.lookupOrCreateExtensionElementDefinition(sess, namespace, element_name);
          additional_elements.add(new AdditionalElementDTO(elem_def,text));
        }
      }
    }
    catch ( IllegalAccessException iae ) {
      iae.printStackTrace();
    }
    catch ( TransformerException te ) {
      // deliberately ignored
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
  }


  /**
   * Rebuilds the attachments list with one URLLocatorHDO per dc:relation child, passing the
   * element text through unchanged. Bean-access exceptions are declared and reach impRecord, while
   * an XPath error is only printed, leaving the list cleared or partly filled.
   */
  protected static void importRelations(Object target_object, Node metadata_record, Node namespace_node, Session sess)
    throws IllegalAccessException, InvocationTargetException, NoSuchMethodException
  {
    try {
      List attachments = (List) PropertyUtils.getProperty(target_object,"attachments");
      attachments.clear();

      // All elements declared as dc:relation are in fact URLs

      NodeList nl = org.apache.xpath.XPathAPI.selectNodeList(metadata_record, "./dc:relation", namespace_node);
      for (int i = 0; i < nl.getLength(); i++) {
        Node n = nl.item(i);

        // extract the URL!
        String uri = MetadataSubmissionServiceImpl.extractText(n);
        attachments.add(new URLLocatorHDO(uri));
      }
    }
    catch ( TransformerException te ) {
      te.printStackTrace();
    }
  }


}
