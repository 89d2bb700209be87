/*
 * Imports one Dublin Core metadata record, given as a DOM node, into a ResourceHDO saved through a
 * Hibernate session. impRecord settles the identifier and collection, finds or creates the
 * resource, and copies simple fields and the licence and type categories through
 * MetadataSubmissionServiceImpl helpers. It then empties the resource's categoryPostings set and
 * calls the subject, coverage, spatial and temporal importers, which add postings to that same set
 * before the resource is saved. The importers share the namespace context element built in
 * impRecord, and they reach the posting set by bean property name, so the target needs a
 * categoryPostings property holding a Set.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.spatial.util.GridConverter;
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
import org.w3c.dom.NodeList;

/**
 * RecordImporter for records whose fields use the dc, dcterms and pndsterms vocabularies, with
 * xsi:type used to name encoding schemes.
 */
public class iNodeResourceImporter implements RecordImporter {

	/**
	 * Shared by all static importers below, so their debug output goes to one logger.
	 */
	public static Log log = LogFactory.getLog(GenericDCImporter.class);

	/**
	 * Namespace URIs bound to prefixes on the context element in impRecord; every prefixed XPath
	 * expression in this class resolves through these four bindings.
	 */
	public static String XMLNS_DC = "http://purl.org/dc/elements/1.1/";
	public static String XMLNS_DCTERMS = "http://purl.org/dc/terms/";
	public static String XMLNS_PNDSTERMS = "http://purl.org/mla/pnds/terms/";
	public static String XMLNS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/**
	 * Returns the new or updated resource after saveOrUpdate. Hibernate, DataHelper and XPath
	 * failures become a SubmissionException carrying record_source_information. Reflection
	 * failures only print a stack trace, and the method still returns result, which then has not
	 * reached saveOrUpdate.
	 */
	public ResourceHDO impRecord(String identifier, 
                                 String record_source_information, 
	                             String publisher_identity, 
								 String publisher_credentials, 
								 String target_collection, 
								 Node metadata_record, 
								 Node namespace_node, 
								 String metadata_checksum, 
								 Session sess)  throws SubmissionException {

		log.debug("Metadata import create session");

		// Node carrying the namespace declarations used by the XPath expressions below
		org.w3c.dom.Document doc = metadata_record.getOwnerDocument();
		// The element is created in the record's own document but never attached to the tree;
		// XPathAPI only uses it to resolve prefixes.
		Element new_namespace_node = doc.createElement("NSNode");
		new_namespace_node.setAttribute("xmlns:dc", XMLNS_DC);
		new_namespace_node.setAttribute("xmlns:dcterms", XMLNS_DCTERMS);
		new_namespace_node.setAttribute("xmlns:pndsterms", XMLNS_PNDSTERMS);
		new_namespace_node.setAttribute("xmlns:xsi", XMLNS_XSI);

		ResourceHDO result = null;

		try {

			// A relative path, so only a dc:identifier that is a direct child of metadata_record
			// counts here, unlike the descendant paths used by the simple attributes below.
			Node identifier_node = XPathAPI.selectSingleNode(metadata_record, "dc:identifier/text()", new_namespace_node);

			String resource_identifier = null;
			if (identifier_node != null) {
				log.debug("Identifier node is present..."+identifier_node.getNodeValue().trim());
				identifier_node.normalize();
				// Read after normalize so surrounding whitespace is dropped, e.g. " item42 "
				// becomes "item42".
				resource_identifier = identifier_node.getNodeValue().trim();
			}
			else {
				log.warn("No identifier in document");
			}
			
			// Log the identifier passed in by the caller
			log.debug("Process Resource in collection "+target_collection+" with identifier \""+identifier+"\"");

			// Fall back to the identifier from the metadata if none was specified
			if ( identifier == null ) {
				// The caller's identifier always wins; the metadata value is used only when the
				// caller passes null. If both are null, the record is rejected.
				if ( resource_identifier == null ) {
					throw new SubmissionException("Identifier is null - "+record_source_information);
				}
				else {
					identifier = resource_identifier;
				}
			}

			// If target_collection is null, throw an error
			if ( target_collection == null ) 
				throw new SubmissionException("Target Collection is null - "+record_source_information);

		
			// Only a non-null collection reaches this point, so the test in practice maps an empty
			// string to the collection named "Default".
			if ((target_collection == null) || (target_collection.length() == 0))
				target_collection = "Default";

			// Try and locate this resource based on it's identity...
			result = DataHelper.lookupResourceByIdentity(sess, target_collection, identifier);
			// A resource is matched on the pair of collection and identifier; when none exists, a
			// new one starts as RASM-PENDING and OPEN with its added date set. An existing
			// resource keeps its status and added date.
			if ( result == null ) {
				result = new GenericResourceHDO();
				result.setIdentityString(identifier);

				// All incoming records are pending...
				result.setResourceStatus(DataHelper.lookupStatusCode(sess,"RASM-PENDING"));
				result.setDateAdded(new Date());
				result.setRecordStatus("OPEN");
			}

			// Update the last modified date
			result.setLastModified(new Date());

			// Fill out the simple attributes
			log.debug("Simple attributes...");
			// Each call reads the first node matched by the XPath into the named bean property of
			// result; where a number is given it is passed through to the helper along with the
			// path.
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:title/text()", result, "title", 200);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:description/text()", result, "description");
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dcterms:rightsHolder/text()", result, "rights", 100);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:rights/text()", result, "rights", 100);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dcterms:language/text()", result, "primaryLanguage", 20);
			// The URL property comes from any descendant dc:identifier, the same element that can
			// supply the identity when the caller gives none.
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:identifier/text()", result, "URL");
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:format/text()", result, "format", 30);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:date/text()", result, "dateText", 30);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//dc:source/text()", result, "source", 30);

			// Both the valueURI attribute and the text of pndsterms:thumbnail are offered for the
			// one preview property, the attribute first.
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//pndsterms:thumbnail/@valueURI", result, "preview", 256);
			MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, new_namespace_node, ".//pndsterms:thumbnail/text()", result, "preview", 256);

			// Licence and resource type are treated as categories
			MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, new_namespace_node, "dcterms:license/text()", "dcterms:license/@valueURI", sess, "LicenseTypes", result, "license");

			// Each category field passes both a text path and a valueURI path, plus the category
			// scheme (ItemTypes here) and the target property name (itemType).
			MetadataSubmissionServiceImpl.processCategoryElement(metadata_record, new_namespace_node, "dc:type/text()", "dc:type/@valueURI", sess, "ItemTypes", result, "itemType");

			log.debug("Collection...");
			// The collection name used here is the one after the "Default" substitution, so lookup
			// and creation agree with the identity lookup above.
			result.setCollection(DataHelper.lookupOrCreateCollection(sess, target_collection));

			// Clearing the set before the importers run means each import rebuilds the postings
			// from this record alone instead of adding to those read with the resource. The
			// importers below must run after this line.
			Set subjects = (Set) PropertyUtils.getProperty(result, "categoryPostings");
			subjects.clear();
			// Rebuild the set of category postings for this node
			log.debug("Subjects...");
			// Subject errors propagate and become a SubmissionException. Coverage and spatial
			// errors are caught inside their own importers, so the import goes on without those
			// postings.
			importDCSubjects(result, metadata_record, new_namespace_node, sess);

			importDCCoverage(result, metadata_record, new_namespace_node, sess);
			importDCSpatial(result, metadata_record, new_namespace_node, sess);
			importDCTemporal(result, metadata_record, new_namespace_node, sess);

			log.debug("Done...");

			if ( result != null ) {
				log.debug("Saving result");
				// saveOrUpdate inserts a newly created resource or updates the one found by
				// lookupResourceByIdentity.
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
		catch ( IllegalAccessException iae ) {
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
	 * Adds one SUBJECT posting per comma-separated term of each dc:subject child. XPath and
	 * DataHelper errors are printed and then rethrown to the caller.
	 */
	protected static void importDCSubjects(Object target_object, 
	                                       Node metadata_record, 
	                                       Node namespace_node, 
										   Session sess) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, TransformerException, DataHelperException {

		try {

			// The set is fetched by property name, so any bean with a categoryPostings Set works
			// as target_object; postings are added to it directly.
			Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");

			// Loop through all dc: subjects found in this record
			NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:subject", namespace_node);
			// Only direct dc:subject children of the record are visited; none means no postings
			// and no error.
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);

			// Resolve the encoding scheme: dc:scheme first, then encSchemeURI, then fall back to xsi:type.
				String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");
				// Scheme lookup order: a dc:scheme attribute, then encSchemeURI, then an xsi:type
				// resolved to an authority through the context element's namespace bindings. The
				// first non-null value wins.
				if (authority == null) {
				// No explicit scheme, try the more verbose "encSchemeURI"
					authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

					if (authority == null) {
						String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
						if (type != null)
							authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
		      }
		  }

			// Still not found, tag as uncontrolled
			if (authority == null) {
				// Terms with no resolvable scheme are still kept, filed under the "Uncontrolled"
				// authority.
				authority = "Uncontrolled";
			}

		    // Pick up the actual text of the subject term / element
			String subject = MetadataSubmissionServiceImpl.extractText(n);

			if (subject != null) {
				// "History, Local Studies" splits into "History" and " Local Studies"; the trim
				// below makes the second "Local Studies", and each becomes its own category and
				// posting.
				String[] subjects_arr = subject.split(",");
				for (int s=0; s<subjects_arr.length; s++ ) {

					log.debug("Processing subject/cat "+subjects_arr[s]);

					CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
					// The posting-type category is looked up or created again for every term; it
					// is the same CategoryRelations/SUBJECT entry each time.
					CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SUBJECT");
					CategoryPostingHDO posting = new com.galmetro.ia.resources.CategoryPostingHDO(posting_type_cat, null,  cat);
					subjects.add(posting);
				}
			}
			else {
				log.debug("No subject keywords");
			}
			}
		} catch (TransformerException te) { te.printStackTrace(); throw te; }
		  catch (DataHelperException dhe) { dhe.printStackTrace(); throw dhe; }
	}

	/**
	 * Same flow as importDCSubjects, but for dc:coverage children and tagged COVERAGE. XPath and
	 * DataHelper errors are printed and swallowed, so postings already added stay and the rest are
	 * skipped.
	 */
	protected static void importDCCoverage(Object target_object, 
	                                       Node metadata_record, 
	                                       Node namespace_node, 
										   Session sess) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		try {

			Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");

			// Loop through all dc: coverage elements found in this record
			NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dc:coverage", namespace_node);
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);

			// Resolve the encoding scheme: dc:scheme first, then encSchemeURI, then fall back to xsi:type.
				String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");
				if (authority == null) {
				// No explicit scheme, try the more verbose "encSchemeURI"
					authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

					if (authority == null) {
						String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
						if (type != null)
							authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
		      }
		  }

			// Still not found, tag as uncontrolled
			if (authority == null) {
				authority = "Uncontrolled";
			}

		    // Pick up the actual text of the coverage term / element
			String subject = MetadataSubmissionServiceImpl.extractText(n);

			if (subject != null) {
				String[] subjects_arr = subject.split(",");
				for (int s=0; s<subjects_arr.length; s++ ) {

					log.debug("Processing coverage "+subjects_arr[s]);

					CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
					CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "COVERAGE");
					CategoryPostingHDO posting = new com.galmetro.ia.resources.CategoryPostingHDO(posting_type_cat,  null, cat);
					subjects.add(posting);
				}
			}
			else {
				log.debug("No subject keywords");
			}
			}
		} catch (TransformerException te) { te.printStackTrace(); }
		  catch (DataHelperException dhe) { dhe.printStackTrace(); }
	}

	/**
	 * Handles dcterms:spatial children in three ways chosen by authority: a TGN hierarchy, an OS
	 * grid reference, or plain comma-separated terms. Errors are printed and not rethrown.
	 */
	protected static void importDCSpatial(Object target_object, 
	                                       Node metadata_record, 
	                                       Node namespace_node, 
	                                       Session sess) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		try {

			Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");

			// Loop through all dcterms: spatial elements found in this record
			NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dcterms:spatial", namespace_node);
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);

			// Resolve the encoding scheme: dc:scheme first, then encSchemeURI, then fall back to xsi:type.
				String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");
				if (authority == null) {
				// No explicit scheme, try the more verbose "encSchemeURI"
					authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

					if (authority == null) {
						String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
						if (type != null)
							authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
		      }
		  }

			// Still not found, tag as uncontrolled
			if (authority == null) {
				authority = "Uncontrolled";
			}

		    // Pick up the actual text of the spatial term / element
			String subject = MetadataSubmissionServiceImpl.extractText(n);

			log.debug("Process DC Spatial subject : "+authority+","+subject);

			if (subject != null) {

				// Compared ignoring case, so a scheme URI given in any letter case selects the TGN
				// branch.
				if (authority.equalsIgnoreCase("http://purl.org/dc/terms/TGN")) {
					try {
						// Subject is a TGN - a hierarchical structure separated by ",", each term a child of the previous one
						String[] subjects_arr = subject.split(",");

						// "Europe,United Kingdom,London" creates or finds Europe at the root,
						// United Kingdom under Europe and London under United Kingdom. Only the
						// deepest category, London, gets a SPATIAL posting.
						CategoryHDO parent = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[0].trim());
						if (parent != null) {
							for (int j = 1; j < subjects_arr.length; j++) {
								parent = DataHelper.lookupOrCreateCategory(sess, authority, parent, subjects_arr[j].trim());
							}
							CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SPATIAL");
							CategoryPostingHDO posting = new com.galmetro.ia.resources.CategoryPostingHDO(posting_type_cat,  null, parent);
							subjects.add(posting);
						}
					}
					catch (DataHelperException dhe) {
						// A DataHelper failure inside the TGN branch is caught here, so processing
						// moves to the next spatial element instead of leaving the loop.
						dhe.printStackTrace();
					}
				}
				else if (authority.equalsIgnoreCase("http://purl.org/mla/pnds/terms/OSGridRef")) {
					// Subject is a GRIDREF - try and convert to NE using convertor
					String gridref_str = subject.trim();
					log.debug("Processing OSGridRef "+gridref_str);
					// The converted values are only logged; the returned array is read as easting,
					// northing and scale at indexes 0, 1 and 2 when it has exactly three entries.
					double[] gb_gridref = GridConverter.GridToOriginNE(gridref_str);
					// The grid reference string is stored as a category under the OSGridRef
					// authority, but no posting is added to the resource for it.
					DataHelper.lookupOrCreateCategory(sess, authority, gridref_str);

					if (gb_gridref != null && gb_gridref.length == 3) {

						log.debug("Processing Northing:"+gb_gridref[1]+", Easting:"+gb_gridref[0]+", scale="+gb_gridref[2]);
					}

				}
				else {
					// Any other authority, including "Uncontrolled", is handled like subjects: one
					// SPATIAL posting per trimmed comma-separated term.
					String[] subjects_arr = subject.split(",");
					for (int s=0; s<subjects_arr.length; s++ ) {

						log.debug("Processing subject/cat "+subjects_arr[s]);

						CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess, authority, subjects_arr[s].trim());
						CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess, "CategoryRelations", "SPATIAL");
						CategoryPostingHDO posting = new com.galmetro.ia.resources.CategoryPostingHDO(posting_type_cat,  null, cat);
						subjects.add(posting);

					}
				}
			}
			else {
				log.debug("No spatial keywords");
			}
			}
		} catch (TransformerException te) { te.printStackTrace(); }
		  catch (DataHelperException dhe) { dhe.printStackTrace(); }
	}

	/**
	 * Walks dcterms:temporal children and resolves each one's authority in the same order as the
	 * other importers. The result is never stored, so the resource's postings are left as they
	 * are.
	 */
	protected static void importDCTemporal(Object target_object, 
	                                       Node metadata_record, 
	                                       Node namespace_node, 
										   Session sess) throws IllegalAccessException, InvocationTargetException, NoSuchMethodException {

		try {

			Set subjects = (Set) PropertyUtils.getProperty(target_object, "categoryPostings");

			// Loop through all dcterms: temporal elements found in this record
			NodeList nl = XPathAPI.selectNodeList(metadata_record, "./dcterms:temporal", namespace_node);
			// Each element's scheme resolution and text extraction still run, so an XPath error on
			// a malformed temporal element is printed here rather than passed to impRecord.
			for (int i=0; i<nl.getLength(); i++) {
				Node n = nl.item(i);

			// Resolve the encoding scheme: dc:scheme first, then encSchemeURI, then fall back to xsi:type.
				String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@dc:scheme");
				if (authority == null) {
				// No explicit scheme, try the more verbose "encSchemeURI"
					authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@encSchemeURI");

					if (authority == null) {
						String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node, "@xsi:type");
						if (type != null)
							authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
		      }
		  }

			// Still not found, tag as uncontrolled
			if (authority == null) {
				authority = "Uncontrolled";
			}

			// Temporal terms are read but not turned into category postings
			MetadataSubmissionServiceImpl.extractText(n);
		}
		} catch (TransformerException te) { te.printStackTrace(); }
	}
}
