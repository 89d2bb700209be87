/*
 * Value object holding a geometry as a string, a free-text note and a merge run id, read and
 * written only through plain getters and setters.
 */
package com.galmetro.ia.spatial.address;

public class PlaceGeometryVO {
  private String geometry;
  private String note;
  private Long merged_in_run;

  public String getNote() {
    return note;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public String getGeometry() {
    return geometry;
  }

  public void setGeometry(String geometry) {
    this.geometry = geometry;
  }

  public Long getMergeRunId() {
    return merged_in_run;
  }

  public void setMergeRunId(Long merged_in_run) {
    this.merged_in_run=merged_in_run;
  }

}
