/*
 * Checked exception for collection management failures, carrying a message and optionally a cause.
 */
package com.galmetro.ia.collection_management;

public class CollectionManagementException extends Exception {

    public CollectionManagementException(String reason) {
        super(reason);
    }

    public CollectionManagementException(String reason, Throwable throwable) {
        super(reason,throwable);
    }
}
