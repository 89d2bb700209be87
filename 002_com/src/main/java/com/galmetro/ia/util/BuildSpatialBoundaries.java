/*
 * Grows stored place geometries so that each covers the areas of its postcodes. main reads JDBC
 * settings from a properties file and takes each KIIE_PLACE row with PLACE_TYPE 2. It reads that
 * row's own geometries from PLACE_GEOMETRY as WKT and passes each one to envelope for the row's
 * post town, locality and thoroughfare, skipping any that are null. envelope unions the geometry
 * with the target place's current geometry and takes the convex hull. When the text differs, it
 * replaces the stored row by deleting and then inserting; a place with no geometry yet gets the
 * postcode geometry unchanged. The connection and the five statements are static fields that main
 * opens and envelope reuses, so envelope depends on main having prepared them first.
 */
package com.galmetro.ia.util;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.io.ParseException;
import com.vividsolutions.jts.io.WKTReader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 *
 *  This class extends place geometries to cover the geometries of their post-codes
 *
 */
public class BuildSpatialBoundaries {


  /**
   * main reads columns 1 to 5 by position, so reordering this select list changes which ids are
   * used.
   */
  private static String POSTCODE_SQL = "Select ID, N_PLACE_NAME, POST_TOWN_FK,LOCALITY_FK,THOROUGHFARE_FK, DEPENDENT_THOROUGHFARE_FK FROM KIIE_PLACE WHERE PLACE_TYPE=2";
  /**
   * AsText returns the geometry as WKT text, which JTS's WKTReader parses. GeomFromText in the
   * insert converts it back.
   */
  private static String PLACE_GEOMETRY_SQL = "select PLACE_ID, AsText(PL_GEOMETRY) from PLACE_GEOMETRY WHERE PLACE_ID = ?";
  static String REMOVE_GEOMETRY_SQL = "delete from PLACE_GEOMETRY WHERE PLACE_ID = ?";
  static String INSERT_GEOMETRY_SQL = "insert into PLACE_GEOMETRY(PLACE_ID, PL_GEOMETRY) VALUES ( ?, GeomFromText(?) )";

  private static Connection conn = null;
  private static PreparedStatement postcode_sql = null;
  private static PreparedStatement postcode_place_sql = null;
  private static PreparedStatement target_geom_sql = null;
  private static PreparedStatement remove_geom_sql = null;
  private static PreparedStatement insert_geom_sql = null;


  /**
   * This class builds a spatial geometry to collate all post-codes with the
   * specified places. It goes over the data pane, once for postcode-town
   * postcode-locality postcode-thoroughfare and _extends_ the geometry to 
   * include the full extent.
   *
   */
  public static void main(String[] args) {

    String fn = "";

    if ( args.length == 1 ) {
      fn = args[0];
    }
    else if ( args.length == 0 ) {
      // Read filename from the command line
      System.out.println("Enter deployment file path: ");

      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      try {
        fn = br.readLine();
      }
      catch ( java.io.IOException ioe ) {
        ioe.printStackTrace();
        throw new RuntimeException("Exception building SessionFactory: "+ ioe.getMessage(), ioe);
      }
    }
    else {
      System.err.println("usage: BuildCategoryLinks deployment.properties");
      System.exit(1);
    }

    try {
      // Load property information from deployment.propertes
      InputStream is = new FileInputStream(fn);
      Properties p = new Properties();
      p.load(is);
      String driver = p.getProperty("com.galmetro.inode.jdbc_driver");
      String url = p.getProperty("com.galmetro.inode.url");
      String user = p.getProperty("com.galmetro.inode.username");
      String pass = p.getProperty("com.galmetro.inode.password");

      System.err.println("create conn to "+url);
      Class.forName(driver);
      // No explicit commit is made, so the writes rely on the connection's auto-commit, which JDBC
      // enables by default for new connections.
      conn = DriverManager.getConnection(url,user,pass);

      postcode_sql = conn.prepareStatement(POSTCODE_SQL);
      postcode_place_sql = conn.prepareStatement(PLACE_GEOMETRY_SQL);

      // This second statement is prepared from the same SQL because envelope runs it while the
      // result set from postcode_place_sql is still being read. Re-executing that one statement
      // would close the open result set.
      target_geom_sql = conn.prepareStatement(PLACE_GEOMETRY_SQL);
      remove_geom_sql = conn.prepareStatement(REMOVE_GEOMETRY_SQL);
      insert_geom_sql = conn.prepareStatement(INSERT_GEOMETRY_SQL);


      ResultSet rs1 = postcode_sql.executeQuery();
      while(rs1.next()) {

        long postcode_id = rs1.getLong(1);
        String postcode = rs1.getString(2);
        // getLong returns 0 for SQL NULL. wasNull turns that into null so no envelope call is made
        // for a missing foreign key.
        Long town_id = rs1.getLong(3);
        if ( rs1.wasNull() )
          town_id = null;
        Long locality_id = rs1.getLong(4);
        if ( rs1.wasNull() )
          locality_id = null;
        Long thoroughfare_id = rs1.getLong(5);
        if ( rs1.wasNull() )
          thoroughfare_id = null;
        
        postcode_place_sql.clearParameters();
        // Binds the postcode row's own ID, so this fetches the postcode's geometry rather than a
        // containing place's.
        postcode_place_sql.setLong(1,new Long(postcode_id));

        ResultSet rs2 = postcode_place_sql.executeQuery();
        // A postcode with several geometry rows has each one merged separately. A postcode with
        // none changes nothing.
        while (rs2.next()) {
          // Spatial description for this postcode in wkt format
          String wkt = rs2.getString(2);
          System.err.println("Process postcode "+postcode_id+" - "+postcode+" spatial descriptor "+wkt);
          // Now we've got a polygon for this postcode. We want to extend the boundary for the town that
          // postcode is in to include this postcode
          if ( town_id != null )
            envelope(postcode,town_id,wkt);

          if ( locality_id != null )
            envelope(postcode,locality_id,wkt);

          if ( thoroughfare_id != null )
            envelope(postcode,thoroughfare_id,wkt);
        }
        rs2.close();
      }
 
      rs1.close();

    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
    }
    catch ( ClassNotFoundException cnfe ) {
      cnfe.printStackTrace();
    }
    catch ( java.io.FileNotFoundException ex ) {
      ex.printStackTrace();
    }
    catch ( java.io.IOException ioe ) {
      ioe.printStackTrace();
    }
    finally {
      try {
        // If a close throws, including on a statement that was never prepared, the remaining
        // closes are skipped and the exception is printed.
        postcode_sql.close();
        postcode_place_sql.close();
        target_geom_sql.close();
        remove_geom_sql.close();
        insert_geom_sql.close();
        conn.close();
      }
      catch ( Exception e ) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Merges one postcode geometry into the stored geometry of place id. Only the first stored row
   * is read, and a WKT parse failure is printed and skips this merge without stopping main.
   */
  private static void envelope(String postcode, Long id, String wkt) throws SQLException {
    try {
      Geometry new_point = new WKTReader().read(wkt);
      System.err.println("Process place "+id+" to include postcode "+postcode+" as wkt area "+new_point);

      // For that given place, get it's current geometry
	  target_geom_sql.clearParameters();
	  target_geom_sql.setLong(1, new Long(id) );
      // Run the stream of the general geometry (i.e. including other postcodes) in wkt form
      ResultSet region_rs = target_geom_sql.executeQuery();
      // If a geometry row already exists, it is merged. Otherwise this is the first geometry for
      // the place.
      if ( region_rs.next() ) {
        // The geometry column is requested as WKT via AsText in the query
        String target_geometry = region_rs.getString(2);

        System.err.println("Current wkt for that place geometry is "+target_geometry);

        Geometry existing_geometry = new WKTReader().read(target_geometry);

        // For example, the square (0 0,1 0,1 1,0 1) united with the point (2 0) has the hull (0
        // 0,2 0,1 1,0 1). (1 0) drops out because it lies on the new bottom edge.
        Geometry new_geom = existing_geometry.union(new_point);

        // Convex hull is the shape without indents
        Geometry cvh = new_geom.convexHull();
        System.err.println("After all that, new geom = "+cvh);
        // Compares WKT text, so a hull that is geometrically equal but written differently from
        // the stored text still counts as a change and is rewritten.
        if ( cvh.toString().equals(target_geometry) ) {
          System.err.println("No change");
        }

        else {
          System.err.println("Update "+target_geometry+" to "+cvh);
          // Deletes every geometry row for the place before inserting the single merged one, so
          // each place ends with one row.
          remove_geom_sql.clearParameters();
          remove_geom_sql.setLong(1,id);
          remove_geom_sql.execute();

          insert_geom_sql.clearParameters();
          insert_geom_sql.setLong(1,id);
          insert_geom_sql.setString(2,cvh.toString());
          insert_geom_sql.execute();
        }
      }
      else {
        // New item
        System.err.println("Create new geometry with ID "+id+" for "+new_point);
        // The first geometry is stored as parsed, without taking a convex hull.
        insert_geom_sql.clearParameters();
        insert_geom_sql.setLong(1,id);
        insert_geom_sql.setString(2,new_point.toString());
        insert_geom_sql.execute();
      }
      region_rs.close();
    }
    catch ( ParseException pe ) {
      pe.printStackTrace();
    }
  }

}
