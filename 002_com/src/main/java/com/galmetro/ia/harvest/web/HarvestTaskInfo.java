/*
 * Holds one node of a crawl tree: the URL to fetch, its remaining link depth, its parent and the
 * crawl rules it inherits. Child nodes and log messages accumulate on the node while it is
 * processed. genReport then walks the tree depth-first to render an indented text report.
 */
package com.galmetro.ia.harvest.web;

import java.io.StringWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class HarvestTaskInfo {
  
  public URL url;
  public long depth;
  public HarvestTaskInfo parent;
  public int status = 0; // 1 == error
  public String type;

  public static  String SERVICE_DESCRIPTION = "SERVICE_DESCRIPTION";
  public static  String WEB_RESOURCE = "WEB_RESOURCE";

  public Vector children = new Vector();
  public Vector messages = new Vector();
  public List include_patterns = null;
  public List index_patterns = null;
  public List exclude_patterns = null;
  public List additional_metadata_fragments = null;
  public List exclude_data = null;
  public String default_term_authority = null;

  /**
   * parent must not be null, because its rule lists, term authority, exclude data and type are
   * read here. The child gets the same list objects, not copies.
   */
  public HarvestTaskInfo(URL url, long depth, HarvestTaskInfo parent) {
    this(url, depth, parent,
         parent.include_patterns,
         parent.exclude_patterns,
         parent.index_patterns,
         parent.additional_metadata_fragments,
         parent.default_term_authority,
         parent.exclude_data,
         parent.type);
  }

  public HarvestTaskInfo(URL url,
                         long depth,
                         HarvestTaskInfo parent,
                         List include_patterns,
                         List exclude_patterns,
                         List index_patterns,
                         List additional_metadata_fragments,
                         String default_term_authority,
                         List exclude_data,
                         String type) {
    this.url = url;
    this.depth = depth;
    this.parent = parent;
    this.include_patterns = include_patterns;
    this.exclude_patterns = exclude_patterns;
    this.index_patterns = index_patterns;
    this.exclude_data = exclude_data;
    this.default_term_authority = default_term_authority;
    this.additional_metadata_fragments = additional_metadata_fragments;
    this.type = type;
  }

  public void addChild(HarvestTaskInfo child) {
    children.add(child);
  }

  public void logMessage(Object message) {
    messages.add(message);
  }

  public Enumeration getChildren() {
    return children.elements();
  }

  public Enumeration getMessages() {
    return messages.elements();
  }

  /**
   * Writes this node, then its messages one level deeper, then each child's report at depth+1. At
   * depth 0 the URL line is "\n -> url", a message is "\n  msg" and a child line is "\n   ->
   * child".
   */
  public String genReport(int recursive_depth) {
    StringWriter sw = new StringWriter();
    writeIndent(sw, recursive_depth);
    sw.write(" -> "+url.toString());

    if ( messages.size() > 0 ) {
      Enumeration msg_enum = messages.elements();
      while ( msg_enum.hasMoreElements() ) {
        writeIndent(sw, recursive_depth+1);
        sw.write(msg_enum.nextElement().toString());
      }
    } 

    Enumeration e = getChildren();
    while ( e.hasMoreElements() ) {
      sw.write(((HarvestTaskInfo)e.nextElement()).genReport(recursive_depth+1));
    }

    return sw.toString();
  }

  /**
   * Each indent starts a new line and adds two spaces per level, so level 2 begins with a newline
   * and four spaces.
   */
  private static void writeIndent(StringWriter sw, int d) {
    sw.write("\n");
    for(int i=0; i<d; i++) {
      sw.write("  ");
    }
  }

  /**
   * Produces the URL followed by "(depth=N)" and a trailing space, as used in log lines.
   */
  public String toString() {
    return ""+url+" (depth="+depth+") ";
  }
}
