/*
 * A place known only by a free-text name; the constructor and setter also copy the name into the
 * inherited normalised name, trimmed and lower-cased.
 */
package com.galmetro.ia.spatial.address;

/**
 * An informal place name.
 */

public class InformalPlaceNameHDO extends PlaceHDO {

  private String name;

  public InformalPlaceNameHDO() {
  }

  public InformalPlaceNameHDO(String name) {
    this.name=name;
    setNormalisedPlaceName(name);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
    setNormalisedPlaceName(name);
  }

  @Override
  public String toString() {
    return "Informal Place Name : "+name;
  }


}
