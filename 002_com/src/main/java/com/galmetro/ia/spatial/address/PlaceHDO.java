package com.galmetro.ia.spatial.address;

import java.util.HashSet;
import java.util.Set;

/**
 * A class to model a particular location/address.
 */

public abstract class PlaceHDO {

  private Long id;
  private Long paf_key;
  private String normalised_place_name;  // lower-cased and trimmed version of the place name for quick scans
  /**
   * Starts empty so callers can add without a null check; setGeometry may replace it.
   */
  private Set geometry = new HashSet();

  public PlaceHDO( ) {
  }
  
  public PlaceHDO( Long paf_key ) {
    this.paf_key=paf_key;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id=id;
  }

  public Long getPAFKey() {
    return paf_key;
  }

  public void setPAFKey(Long paf_key) {
    this.paf_key = paf_key;
  }

  public String getNormalisedPlaceName() {
    return normalised_place_name;
  }

  /**
   * Trims, then lower-cases; null is ignored and the old value is kept. Example: "  Old Street "
   * becomes "old street".
   */
  public void setNormalisedPlaceName(String normalised_place_name) {
    if ( normalised_place_name != null )
      this.normalised_place_name = normalised_place_name.trim().toLowerCase();
  }

  public Set getGeometry() {
    return geometry;
  }

  public void setGeometry(Set geometry) {
    this.geometry = geometry;
  }

  /**
   * Return a string representation of this place.
   */
  abstract public String toString();

}
