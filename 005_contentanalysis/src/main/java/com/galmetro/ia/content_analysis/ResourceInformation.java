/*
 * Mutable holder for the outcome of one analysis: identity, title, description, MIME type, MD5,
 * linked URLs, free-form attributes and the RDF root node. The plugins fill it in and callers read
 * it. The fields are public and also have accessors, so both routes change the same state.
 */
package com.galmetro.ia.content_analysis;

import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class ResourceInformation {

  /**
   * Starts as true; nothing in the analysers changes it.
   */
  public boolean has_content = true;
  public String mime_type = null;
  public String identity = null;
  public String title = null;
  public String description = null;
  public String md5 = null;
  /**
   * Holds java.net.URL objects appended by addLinkage; setLinkage replaces the whole list.
   */
  public List linkage = new ArrayList();
  /**
   * Filled by set() under keys such as "DC.Title"; callers read it only through the public field.
   */
  public Map attrs = new HashMap();
  public Node rdf_description;

  public String getIdentity() {
    return identity;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public void setIdentity(String identity){
    this.identity = identity;
  }

  public void setTitle(String title){
    this.title = title;
  }

  public void setDescription(String description){
    this.description = description;
  }

  public List getLinkage() {
    return linkage;
  }

  public void setLinkage(List linkage) {
    this.linkage=linkage;
  }

  public void set(String field, Object value) {
    attrs.put(field,value);
  }

  public boolean getHasContent() {
    return has_content;
  }

  public void setHasContent(boolean has_content) {
    this.has_content=has_content;
  }

  public String getMimeType() {
    return mime_type;
  }
  
  public void setMimeType(String mime_type) {
  	this.mime_type = mime_type;
  }
  
  public String getMD5() {
    return md5;
  }

  public void setMD5(String md5) {
    this.md5 = md5;
  }

  public Node getRDF() {
    return rdf_description;
  }
  
  public void setRDF(Node rdf_description) {
    this.rdf_description = rdf_description;
  }
	
  /**
   * Prints four fields only; the MIME type, MD5, attributes and RDF are left out.
   */
  public void dump(PrintStream ps) {
    ps.println("Identity: "+identity);
    ps.println("Title: "+title);
    ps.println("Description: "+description);
    ps.println("linkage: "+linkage);
  }

  /**
   * May return null, since title is null until set.
   */
  public String toString() {
    return title;
  }

  public void addLinkage(URL url) {
    linkage.add(url);
  }
}
