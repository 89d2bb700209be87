/*
 * Contract for turning one parsed metadata record into a resource through a caller-supplied
 * Hibernate session; both importers shown resolve identity, copy fields and save.
 */
package com.galmetro.ia.metadata_submission.impl;

import com.galmetro.ia.metadata_submission.SubmissionException;
import com.galmetro.ia.resources.ResourceHDO;

import net.sf.hibernate.Session;

import org.w3c.dom.Node;

public interface RecordImporter {

    /**
     * Missing identifier or collection, and wrapped persistence or XPath errors, are reported as
     * SubmissionException.
     */
    public ResourceHDO impRecord(String identifier,
                                String record_source_information,
                                String publisher_identity,
                                String publisher_credentials,
                                String target_collection,
                                Node metadata_record,
                                Node namespace_node,
                                String metadata_checksum,
                                Session sess) throws SubmissionException;

}
