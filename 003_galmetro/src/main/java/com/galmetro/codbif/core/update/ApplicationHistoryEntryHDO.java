/*
 * Records one installed application build, with its build number, version text, description and
 * install date, plus an id.
 */
package com.galmetro.codbif.core.update;

import java.util.Date;

public class ApplicationHistoryEntryHDO {

  private Long id;
  private Long build_no;
  private String version;
  private String description;
  private Date install_date;

  /**
   * Leaves every field null.
   */
  public ApplicationHistoryEntryHDO() {
  }

  /**
   * Fills every field except id, which stays null until setId is called.
   */
  public ApplicationHistoryEntryHDO(Long build_no, String version, String description, Date install_date) {
    this.build_no = build_no;
    this.version = version;
    this.description = description;
    this.install_date = install_date;
  }

  public Long getId() {
    return this.id;
  }
	
  public void setId(Long id) {
    this.id = id;
  }
	
  public Long getBuildNo() {
    return this.build_no;
  }
	
  public void setBuildNo(Long build_no) {
    this.build_no = build_no;
  }
	
  public String getVersion() {
    return this.version;
  }
	
  public void setVersion(String version) {
    this.version = version;
  }
	
  public String getDescription() {
    return this.description;
  }
	
  public void setDescription(String description) {
    this.description = description;
  }
	
  /**
   * Returns the stored Date object itself, so changing it changes this entry's install date.
   */
  public Date getInstallDate() {
    return this.install_date;
  }
	
  public void setInstallDate(Date install_date) {
    this.install_date = install_date;
  }
}
