/*
 * A locality keyed by a PAF key and named by a locality name. The constructor and setter copy the
 * name into the inherited normalised name, so scans on that field see the trimmed, lower-cased
 * form.
 */
package com.galmetro.ia.spatial.address;

public class LocalityNameHDO extends PlaceHDO {

  private String locality_name;

  public LocalityNameHDO() {
  }

  public LocalityNameHDO( Long locality_key, String locality_name) {
    setPAFKey(locality_key);
    this.locality_name=locality_name;
    setNormalisedPlaceName(locality_name);
  }

  public String getLocalityName() {
    return locality_name;
  }

  public void setLocalityName(String locality_name) {
    this.locality_name = locality_name;
    setNormalisedPlaceName(locality_name);
  }

  @Override
  public String toString() {
    return "Locality : "+locality_name;
  }


}
