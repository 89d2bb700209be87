/*
 * Service contract for submitting one metadata record, identified by a resource identifier, to
 * target collections on behalf of a submitter and publisher; the two overloads differ only in
 * whether the content arrives as a DOM Node or as a String.
 */
package com.galmetro.ia.metadata_submission;

import org.w3c.dom.Node;

public interface MetadataSubmissionService {

    /**
     * Submitter passes the document element of a parsed file here, with classifier, payload type
     * and comment all null.
     */
    public SubmissionResult submit(String resource_identifier,
                                   String content_classifier,
                                   String payload_type,
                                   String submitter_identity,
                                   String publisher_identity,
                                   String publisher_access_token,
                                   String target_collections,
                                   Node content,
                                   String comment) throws SubmissionException;

    public SubmissionResult submit(String resource_identifier,
                                   String content_classifier,
                                   String payload_type,
                                   String submitter_identity,
                                   String publisher_identity,
                                   String publisher_access_token,
                                   String target_collections,
                                   String content,
                                   String comment) throws SubmissionException;
}
