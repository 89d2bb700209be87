package com.galmetro.ia.collection_management;

/**
 * Every operation takes the collection id as a string. deleteResources keeps the collection
 * record; deleteResourcesThenCollectionRecord removes both in one atomic step.
 */
public interface CollectionManagementService {
    /**
     * Scan the collection and update statistics
     */
    public void analyseCollection(String collection_id) throws CollectionManagementException;

    /**
     * Scan all collections and update statistics
     */
    public void analyseAllCollections() throws CollectionManagementException;

    /**
     * This operation deletes the collection resources from the database
     */
    public void deleteResources(String collection_id) throws CollectionManagementException;


    /**
     * This operation deletes the collection resources from the database followed by the collection record itself, in one atomic operation.
     */
    public void deleteResourcesThenCollectionRecord(String collection_id) throws CollectionManagementException;


    /**
     * This operation deletes the collection.
     */
    public Integer deleteCollection(String collection_id) throws CollectionManagementException;
}
