/*
 * Stores one researcher: owner, name, creation date, a results folder, criteria text and prompt
 * text. The four-argument constructor sets owner, name, criteria and prompt but leaves id,
 * creation date and results folder null; the no-argument constructor leaves every field null.
 * Through UserReferenced it reports the researcher name as the user name string and the id as the
 * unique identifier.
 */
package com.galmetro.ia.researcher;

import com.galmetro.ia.common.UserReferenced;
import com.galmetro.ia.folder.FolderHeaderHDO;
import com.galmetro.ia.identity.PartyHDO;

import java.util.Date;

public class ResearcherDataHDO implements UserReferenced {
  private Long id = null;
  private PartyHDO owner;
  private Date date_created;
  private String researcher_name;
  /**
   * Null until set; Researcher.find creates a folder here when this is null and then clears its
   * items.
   */
  private FolderHeaderHDO results_folder;
  private String criteria;
  private String prompt;

  public ResearcherDataHDO() {
  }

  public ResearcherDataHDO(PartyHDO owner, String researcher_name, String criteria, String prompt) {
    this.owner=owner;
    this.researcher_name=researcher_name;
    this.criteria=criteria;
    this.prompt=prompt;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long new_id) {
    this.id=new_id;
  }

  public PartyHDO getOwner() {
    return this.owner;
  }

  public void setOwner(PartyHDO new_owner) {
    this.owner=new_owner;
  }

  public Date getDateCreated() {
    return this.date_created;
  }

  public void setDateCreated(Date new_date) {
    this.date_created=new_date;
  }

  public String getResearcherName() {
    return this.researcher_name;
  }

  public void setResearcherName(String new_researcher_name) {
    this.researcher_name=new_researcher_name;
  }

  public String getPrompt() {
    return this.prompt;
  }

  public void setPrompt(String new_prompt) {
    this.prompt=new_prompt;
  }

  public String getCriteria() {
    return this.criteria;
  }

  public void setCriteria(String new_criteria) {
    this.criteria=new_criteria;
  }

  public FolderHeaderHDO getResultsFolder() {
    return this.results_folder;
  }

  public void setResultsFolder(FolderHeaderHDO new_results_folder) {
    this.results_folder=new_results_folder;
  }

  public String getUserNameString() {
    return this.researcher_name;
  }

  public Object getUniqueIdentifier() { 
    return this.id; 
  }

}
