/*
 * Holds the parts of a postal address as eight separate strings. It does no checking, joining or
 * formatting, and each field stays null until the full constructor or its setter fills it.
 */
package com.galmetro.ia.util;

/**
 * A postal address, held as text.
 */
public class AddressVO {

  private String name;
  private String number;
  private String street;
  private String post_town;
  private String county;
  private String country;
  private String postcode;
  private String notes;

  public AddressVO() {
  }

  /**
   * The arguments follow the field order, from name down to notes. All eight are strings, so
   * arguments given in the wrong order still compile and land in the wrong fields.
   */
  public AddressVO(String name, String number, String street, String post_town, String county, String country, String postcode, String notes) {
    this.name = name;
    this.number = number;
    this.street = street;
    this.post_town = post_town;
    this.county = county;
    this.country = country;
    this.postcode = postcode;
    this.notes = notes;
  }

  /**
   * Each accessor pair reads or writes one field as it stands, with no trimming. The underscored
   * field post_town is reached as PostTown.
   */
  public String getName() { return name; }
  public void setName(String name) { this.name = name; }

  public String getNumber() { return number; }
  public void setNumber(String number) { this.number = number; }

  public String getStreet() { return street; }
  public void setStreet(String street) { this.street = street; }

  public String getPostTown() { return post_town; }
  public void setPostTown(String post_town) { this.post_town = post_town; }

  public String getCounty() { return county; }
  public void setCounty(String county) { this.county = county; }

  public String getCountry() { return country; }
  public void setCountry(String country) { this.country = country; }

  public String getPostcode() { return postcode; }
  public void setPostcode(String postcode) { this.postcode = postcode; }

  public String getNotes() { return notes; }
  public void setNotes(String notes) { this.notes = notes; }

}
