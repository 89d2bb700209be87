package com.galmetro.ia.auto_classifier;

import com.galmetro.ia.resources.ResourceHDO;

/**
 * Service that takes resources, one at a time, for automatic classification.
 */
public interface ClassificationService {
  /**
   * Submit a resource for automatic classification. Exceptions are thrown on errors.
   */
  public boolean submit(ResourceHDO resource) throws ClassificationException;
}
