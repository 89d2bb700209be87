/*
 * Contract for a per-content-type analyser: StreamAnalyserImpl picks one by content type and hands
 * it the response body, a properties map and extra metadata.
 */
package com.galmetro.ia.content_analysis;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ContentAnalysisPlugin {
  public ResourceInformation process(InputStream is, Map analysis_props, List additional_metadata);
}
