package com.galmetro.ia.harvest.web;

import com.galmetro.ia.harvest.HarvestJob;
import com.galmetro.ia.harvest.HarvestService;
import com.galmetro.ia.harvest.SynchronizationTaskHDO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;

public class WebSynchronizationTaskHDO extends SynchronizationTaskHDO {

  /**
   * WebHarvestJob looks these functions up by the names preIndex and postIndex. Both return true,
   * so every resource reaching preIndex is submitted. Output goes to standard error.
   */
  public static String default_task_script = 
  "// preIndex - return true if metatdata should be extracted and passed to the indexer.\n"+
  "function preIndex(task_info, metadata, context) {\n"+
  "  java.lang.System.err.println(\"preIndex, url=\"+task_info.url);\n"+
  "  // if ( metadata.getMimeType().equals(\"application/pdf\") ) return java.lang.Boolean.TRUE;\n"+
  "  return java.lang.Boolean.TRUE; \n"+
  "}\n"+
  "// Your chance to take action after indexing.\n"+
  "function postIndex(task_info, metadata, context) {\n"+
  "  java.lang.System.err.println(\"postIndex, url=\"+task_info.url);\n"+
  "  return java.lang.Boolean.TRUE;\n"+
  "}\n";

  public WebSynchronizationTaskHDO() {
  }

  /**
   * New tasks start with the default script and no last status.
   */
  public WebSynchronizationTaskHDO(String base_url, Long default_depth, Long ttl, String type) {
    this.base_url = base_url;
    this.last_status = null;
    this.default_depth = default_depth;
    this.ttl = ttl;
    this.type = type;
    this.task_script = default_task_script;
  }

  public String getBaseUrl() {
    return base_url;
  }

  public void setBaseUrl(String base_url) {
    this.base_url = base_url;
  }

  public String getLastStatus() {
    return last_status;
  }

  public void setLastStatus(String last_status) {
    this.last_status = last_status;
  }

  public Long getDefaultDepth() {
    return default_depth;
  }

  public void setDefaultDepth(Long default_depth) {
    this.default_depth = default_depth;
  }

  public Long getTtl() {
    return ttl;
  }

  public void setTtl(Long ttl) {
    this.ttl = ttl;
  }

  /**
   * Maps a requested URL string to its ResourceData. The harvester replaces the entry whenever a
   * resource is marked modified.
   */
  public Map getResources() {
    return resources;
  }

  public void setResources(Map resources) {
    this.resources = resources;
  }

  /**
   * The harvester uses these patterns to choose which links to follow, not which pages to index.
   * An empty list follows every link that is not excluded.
   */
  public List getIncludePatterns() {
    return include_patterns;
  }

  public void setIncludePatterns(List include_patterns) {
    this.include_patterns = include_patterns;
  }

  public List getExcludePatterns() {
    return exclude_patterns;
  }

  public void setExcludePatterns(List exclude_patterns) {
    this.exclude_patterns = exclude_patterns;
  }

  public List getIndexPatterns() {
    return index_patterns;
  }

  public void setIndexPatterns(List index_patterns) {
    this.index_patterns = index_patterns;
  }

  public List getAdditionalMetadata() {
    return additional_metadata;
  }

  public void setAdditionalMetadata(List additional_metadata) {
    this.additional_metadata = additional_metadata;
  }

  /**
   * The job receives only the id and reloads this task through its own session when it runs.
   */
  public HarvestJob createJob(ApplicationContext ctx, HarvestService svc) {
    return new WebHarvestJob(getId(), ctx, svc); 
  }

  private String base_url;
  private String last_status;
  private Long default_depth;
  private Long ttl;
  /**
   * Starts empty, so on the first run every fetched resource counts as modified.
   */
  private Map resources = new HashMap();

  /**
   * include_patterns is a list of Strings that contain regular expressions
   * Theese strings be used to decide if a given URL encountered during a 
   * crawl should be included in the output index;
   */
  private List include_patterns = new ArrayList();

  /**
   * exclude_patterns - URLS matching exclude patterns here will not be processed
   */
  private List exclude_patterns = new ArrayList();
  
  /**
   * index_patterns - regular expressions; URLs matching them are treated as
   * index pages and are not submitted for indexing.
   */
  private List index_patterns = new ArrayList();

  /**
   * additional_metadata - metadata fragments passed to the stream analyser
   * when a resource is analysed.
   */
  private List additional_metadata = new ArrayList();

  /**
   * The Web Harvest can either be used for WEB_RESOURCE or SERVICE_DESCRIPTION harvesting jobs
   */
  private String type;
}
