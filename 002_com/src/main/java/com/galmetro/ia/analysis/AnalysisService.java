package com.galmetro.ia.analysis;

/**
 * Updates stored statistics for one collection or for every collection.
 */
public interface AnalysisService {
    /**
     * Scan the collection and update statistics
     */
    public void analyseCollection(String collection_id) throws AnalysisException;

    /**
     * Scan all collections and update statistics
     */
    public void analyseAllCollections() throws AnalysisException;
}
