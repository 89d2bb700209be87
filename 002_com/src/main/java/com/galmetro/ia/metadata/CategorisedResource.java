/*
 * Contract for resources that expose their metadata category postings as an untyped Iterator.
 */
package com.galmetro.ia.metadata;

import java.util.Iterator;

public interface CategorisedResource {

  public Iterator getMetadataCategoryPostings();

}
