package com.galmetro.ia.resources;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * A named collection of resources, with the statistics of its last analysis.
 */
public class CollectionHDO {

  private Long id;
  private String name;
  private Date date_of_analysis;
  /**
   * The number of resources in the collection, counted by the database when it is loaded.
   */
  private Integer resources;
  private Map statistics = new HashMap();

  public CollectionHDO() {
  }

  public CollectionHDO(String name) {
    this.name = name;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Date getDate_of_analysis() {
    return date_of_analysis;
  }

  public void setDate_of_analysis(Date date_of_analysis) {
    this.date_of_analysis = date_of_analysis;
  }

  public Integer getResources() {
    return resources;
  }

  public void setResources(Integer resources) {
    this.resources = resources;
  }

  /**
   * Statistic name to value, both strings.
   */
  public Map getStatistics() {
    return statistics;
  }

  public void setStatistics(Map statistics) {
    this.statistics = statistics;
  }

}
