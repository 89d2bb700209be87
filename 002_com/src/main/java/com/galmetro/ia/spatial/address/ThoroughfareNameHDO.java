/*
 * A thoroughfare keyed by a PAF key and named by its thoroughfare name. The constructor and setter
 * copy the name into the inherited normalised name, trimmed and lower-cased, while the no-argument
 * constructor leaves both unset.
 */
package com.galmetro.ia.spatial.address;

public class ThoroughfareNameHDO extends PlaceHDO {

  private String thoroughfare_name;

  public ThoroughfareNameHDO() {
  }

  public ThoroughfareNameHDO( Long thoroughfare_key, String thoroughfare_name ) {
    setPAFKey(thoroughfare_key);
    this.thoroughfare_name=thoroughfare_name;
    setNormalisedPlaceName(thoroughfare_name);
  }

  public String getThoroughfareName() {
    return thoroughfare_name;
  }

  public void setThoroughfareName(String thoroughfare_name) {
    this.thoroughfare_name = thoroughfare_name;
    setNormalisedPlaceName(thoroughfare_name);
  }

  @Override
  public String toString() {
    return "Thoroughfare: "+thoroughfare_name;
  }

}
