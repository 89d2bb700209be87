package com.galmetro.ia.spatial.util;

/**
 * Reads Ordnance Survey (GB) grid references.
 */
public class GridConverter {

  /**
   * The south-west corner of the square a grid reference names, as { easting, northing, scale }
   * in metres; scale is the size of the square. For example "SK 35 86" gives
   * { 435000, 386000, 1000 }. Null when the text is not a grid reference.
   */
  public static double[] GridToOriginNE(String gridref) {
    if ( gridref == null ) {
      return null;
    }
    String ref = gridref.replaceAll("\\s", "").toUpperCase();
    if ( !ref.matches("[A-HJ-Z]{2}([0-9]{2}){0,5}") ) {
      return null;
    }
    // The letters name a 500km square and a 100km square within it, 5 by 5 with no I.
    int first = ref.charAt(0) - 'A';
    int second = ref.charAt(1) - 'A';
    if ( first > 7 ) first--;
    if ( second > 7 ) second--;
    double easting = ( ( ( first - 2 ) % 5 ) * 5 + second % 5 ) * 100000.0;
    double northing = ( ( 19 - ( first / 5 ) * 5 ) - second / 5 ) * 100000.0;

    // The digits split into an easting half and a northing half of the same length.
    int half = ( ref.length() - 2 ) / 2;
    double scale = Math.pow(10, 5 - half);
    if ( half > 0 ) {
      easting += Integer.parseInt(ref.substring(2, 2 + half)) * scale;
      northing += Integer.parseInt(ref.substring(2 + half)) * scale;
    }
    return new double[] { easting, northing, scale };
  }
}
