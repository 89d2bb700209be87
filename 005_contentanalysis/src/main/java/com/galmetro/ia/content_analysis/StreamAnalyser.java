package com.galmetro.ia.content_analysis;

import java.net.URL;
import java.util.List;

/**
 *  An analyser spring bean can be used to sniff out data about a URL.
 */

public interface StreamAnalyser {

  /**
   * Fetches the URL and summarises its content. Any failure reaches the caller as
   * ContentAnalysisException.
   */
  public ResourceInformation analyse(URL url, List additional_metadata, String default_term_authority) throws ContentAnalysisException;

  /**
   * True only when a plugin is registered under exactly this content type.
   */
  public boolean isSupported(String content_type);

}
