/*
 * A post town carrying postal area, town name, postal county name, county flag and country code
 * alongside the inherited PAF key. Only the town name feeds the inherited normalised name, both in
 * the full constructor and in setTownName; changing the other fields leaves that name as it is.
 * Example: a town name of " Leeds " is stored as given but normalised to "leeds".
 */
package com.galmetro.ia.spatial.address;

public class PostTownNameHDO extends PlaceHDO {

  private String postal_area;
  private String town_name;
  private String postal_county_name;
  private String county_flag;
  private String country_code;

  public PostTownNameHDO() {
  }

  /**
   * The key is stored through setPAFKey rather than the PlaceHDO(Long) constructor; a null town
   * name leaves the normalised name unset.
   */
  public PostTownNameHDO( Long posttown_key, String postal_area, String town_name, String postal_county_name, 
                          String county_flag, String country_code) {
    setPAFKey(posttown_key);
    this.postal_area=postal_area;
    this.town_name=town_name;
    this.postal_county_name=postal_county_name;
    this.county_flag=county_flag;
    this.country_code=country_code;
    setNormalisedPlaceName(town_name);
  }

  public String getPostalArea() {
    return postal_area;
  }

  public void setPostalArea(String postal_area) {
    this.postal_area = postal_area;
  }

  public String getTownName() {
    return town_name;
  }

  public void setTownName(String town_name) {
    this.town_name = town_name;
    setNormalisedPlaceName(town_name);
  }

  public String getPostalCountyName() {
    return postal_county_name;
  }

  public void setPostalCountyName(String postal_county_name) {
    this.postal_county_name = postal_county_name;
  }

  public String getCountyFlag() {
    return county_flag;
  }

  public void setCountyFlag(String county_flag) {
    this.county_flag = county_flag;
  }

  public String getCountryCode() {
    return country_code;
  }

  public void setCountryCode(String country_code) {
    this.country_code = country_code;
  }


  @Override
  public String toString() {
    return "Post Town : "+town_name;
  }
}
