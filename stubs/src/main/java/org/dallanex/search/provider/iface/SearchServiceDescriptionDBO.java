/*
 * Stand-in for the maker's search engine, which no registry serves: a repository that can be
 * searched, the class that searches it, its settings and the collection instances it holds.
 */
package org.dallanex.search.provider.iface;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SearchServiceDescriptionDBO {
  private Long id;
  private String code;
  private String service_name;
  private String service_short_name;
  private String class_name;
  private Map preferences = new HashMap();
  private Set instances = new HashSet();
  /**
   * Record archetype (such as F) to the explicit record format it stands for.
   */
  private Map archetypes = new HashMap();

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getServiceName() {
    return service_name;
  }

  public void setServiceName(String service_name) {
    this.service_name = service_name;
  }

  public String getServiceShortName() {
    return service_short_name;
  }

  public void setServiceShortName(String service_short_name) {
    this.service_short_name = service_short_name;
  }

  public String getClassName() {
    return class_name;
  }

  public void setClassName(String class_name) {
    this.class_name = class_name;
  }

  /**
   * Setting name to value, both strings.
   */
  public Map getPreferences() {
    return preferences;
  }

  public void setPreferences(Map preferences) {
    this.preferences = preferences;
  }

  /**
   * CollectionInstanceDBO elements.
   */
  public Set getInstances() {
    return instances;
  }

  public void setInstances(Set instances) {
    this.instances = instances;
  }
}
