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
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports one Dublin Core record as a GenericResourceHDO. All prefixes resolve against the
 * namespace_node supplied by the caller.
 */
public class SeamlessUKImporter implements RecordImporter {

    public static Log log = LogFactory.getLog(SeamlessUKImporter.class);

    public ResourceHDO impRecord(String identifier,
            String record_source_information, String publisher_identity,
            String publisher_credentials, String target_collection,
            Node metadata_record, Node namespace_node,
            String metadata_checksum, Session sess) throws SubmissionException {

        log.debug("Metadata import create session");

        ResourceHDO result = null;

        try {
            // Lookup the identifier node in the DC record
            Node identifier_node = XPathAPI.selectSingleNode(metadata_record,
                    "dc:identifier/text()", namespace_node);

            // If identifier or target collection are null, then we can't process
            // - complain
            if ((identifier == null) || (target_collection == null)) {
                // The supplied identifier is mandatory here. The record's dc:identifier is never
                // used in its place.
                throw new SubmissionException("Identifier ("
                        + identifier + ") or Target Collection ("+target_collection+") - "
                        + record_source_information);
            }

            if ((target_collection == null) || (target_collection.length() == 0)) {
                // Null was rejected above, so only an empty name is changed to "Default".
                target_collection = "Default";
            }

            // Get a reference to the existing resource - may be null
            result = DataHelper.lookupResourceByIdentity(sess,
                    target_collection, identifier);

            // Only new resources get the pending status and a date added. Existing ones keep
            // theirs.
            if (result == null) {
                result = new GenericResourceHDO();
                result.setIdentityString(identifier);
                result.setResourceStatus(DataHelper.lookupStatusCode(sess,
                        "RASM-PENDING"));
                result.setDateAdded(new Date());

            }

            result.setLastModified(new Date());

            // These paths are relative and child-only. Only dc elements directly under
            // metadata_record are read.
            log.debug("Simple attributes...");

            // Add the attributes from dublin core mappings to the resolver
            // record
            MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node,
                    "dc:title/text()", result, "title");
            MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node,
                    "dc:description/text()", result, "description");
            MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node,
                    "dc:rights/text()", result, "rights");
            MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node,
                    "dc:identifier/text()", result, "URL");
            MetadataSubmissionServiceImpl.setSimpleAttr(metadata_record, namespace_node,
                    "dc:thumbnail/text()", result, "preview", 256);

            // The list of collections this resource is in
            result.setCollection(DataHelper.lookupOrCreateCollection(sess,
                    target_collection));

            // Replaces the resource's subject postings. An XPath or category failure inside ends
            // the import, so the save below does not happen.
            importDCSubjects(result, metadata_record, namespace_node, sess);
            MetadataSubmissionServiceImpl.importAvailability(result, metadata_record,
                    namespace_node, sess);

            if (result != null) {
                log.debug("Saving result");
                // Adds or updates the resource in the caller's session. Nothing is committed here.
                sess.saveOrUpdate(result);
            } else {
                log.debug("Result is null");
            }

        } catch (HibernateException he) {

            throw new SubmissionException("Problem importing record - "
                    + record_source_information, he);

        } catch (DataHelperException dhe) {

            throw new SubmissionException("Problem importing record - "
                    + record_source_information, dhe);

        } catch (TransformerException te) {

            throw new SubmissionException("Problem importing record - "
                    + record_source_information, te);

        }

        return result;

    }


    /**
     * Replaces categoryPostings with one posting per comma-separated term in each direct
     * dc:subject child. XPath and category errors are printed and thrown on; reflection errors are
     * printed and not rethrown, so on such a failure the set may be left partly rebuilt.
     */
    protected static void importDCSubjects(Object target_object,
            Node metadata_record, Node namespace_node, Session sess)
            throws TransformerException, DataHelperException {
        try {
            // Process all of the subject elements
            Set subjects = (Set) PropertyUtils.getProperty(target_object,
                    "categoryPostings");

            // Clear any existing subjects
            subjects.clear();

            NodeList nl = XPathAPI.selectNodeList(metadata_record,
                    "./dc:subject", namespace_node);
            for (int i = 0; i < nl.getLength(); i++) {
                Node n = nl.item(i);

                // Authority is either specified as dc:scheme or using the
                // xsi:type attribute
                String authority = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node,
                        "@dc:scheme");
                // The authority comes from dc:scheme first, then from xsi:type resolved to an
                // authority, and otherwise is "Uncontrolled".
                if (authority == null) {
                    String type = MetadataSubmissionServiceImpl.extractAttr(n, namespace_node,
                            "@xsi:type");
                    authority = MetadataSubmissionServiceImpl.resolveXSITypeToAuthority(type, namespace_node);
                }

                // The default for uncontrolled subjects
                if (authority == null) {
                    authority = "Uncontrolled";
                }

                String subject = MetadataSubmissionServiceImpl.extractText(n);

                // See if we have a list of comma separated subjects, but use
                // the same authority
                String[] subjects_arr = subject.split(",");
                // For example, "Art, History" with scheme X gives two postings: "Art" and
                // "History", both under X. split drops trailing empty pieces, so "Art," gives one
                // posting.
                for (int s = 0; s < subjects_arr.length; s++) {
                    log.debug("Processing subject/cat " + subjects_arr[s]);
                    CategoryHDO cat = DataHelper.lookupOrCreateCategory(sess,
                            authority, subjects_arr[s].trim());
                    // Use the category type of "CATEGORY" as the default
                    CategoryHDO posting_type_cat = DataHelper.lookupOrCreateCategory(sess,
                            "CategoryRelations", "CATEGORY");
                    // Every posting uses the CATEGORY relation from CategoryRelations. That
                    // relation is looked up once per term.
                    CategoryPostingHDO posting = new CategoryPostingHDO(
                            posting_type_cat, null, cat);
                    subjects.add(posting);
                }
            }
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        } catch (TransformerException te) {
            te.printStackTrace();
            throw te;
        } catch (InvocationTargetException ite) {
            ite.printStackTrace();
        } catch (NoSuchMethodException nsme) {
            nsme.printStackTrace();
        } catch (DataHelperException dhe) {
            dhe.printStackTrace();
            throw dhe;
        }
    }

}
