package com.galmetro.ia.identity;

/**
 * A person, organisation or system agent known to the service.
 */
public class PartyHDO {

  private Long id;
  private String name;
  private String primary_email;
  /**
   * PARTY's fifth column, which the seed rows leave empty; nothing reads it.
   */
  private String primary_phone;

  public PartyHDO() {
  }

  public PartyHDO(String name) {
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

  public String getPrimaryEmail() {
    return primary_email;
  }

  public void setPrimaryEmail(String primary_email) {
    this.primary_email = primary_email;
  }

}
