package com.galmetro.ia.web_admin.dto;

/**
 * One line of a scheme's analysis: a category and the number of resources posted to it.
 */
public class AnalysisResultsDTO {
  public String authority_code;
  public String name;
  public String parent_code;
  public Integer resource_count;

  public AnalysisResultsDTO(String authority_code, String name, String parent_code, Integer resource_count) {
    this.authority_code = authority_code;
    this.name = name;
    this.parent_code = parent_code;
    this.resource_count = resource_count;
  }

  public String getAuthorityCode() { return authority_code; }
  public String getName() { return name; }
  public Integer getResourceCount() { return resource_count; }
}
