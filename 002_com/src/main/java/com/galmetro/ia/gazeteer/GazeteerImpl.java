/*
 * Resolves a place name to its geometry as WKT text by querying the gazetteer tables through the
 * "INodeDataSource" bean, which is fetched from the Spring context on every call. The context must
 * be set with setApplicationContext before any lookup. The near variant builds on the plain
 * lookup: a point result becomes a square box of side 2×near, and any other geometry is returned
 * as it is. Lookups that find nothing, get a null name or hit a SQLException return null.
 */
package com.galmetro.ia.gazeteer;

import com.galmetro.sql.qm_to_sql.Gazeteer;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GazeteerImpl implements ApplicationContextAware, Gazeteer {

  public static Log log = LogFactory.getLog(GazeteerImpl.class);

  private ApplicationContext ctx;
  /**
   * Joins each place to its geometry row on ID=PLACE_ID and asks the database for the geometry as
   * WKT text.
   */
  private static String sql = "Select AsText(PL_GEOMETRY) from KIIE_PLACE, PLACE_GEOMETRY where ID=PLACE_ID and N_PLACE_NAME=?";

  public String lookupWKTForPlaceName(String place_name) {
    String result = null;
    log.debug("Resolving place name "+place_name);

    if ( place_name != null ) {
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      
      try {
        // The bean is fetched on each call rather than held, so every lookup opens and closes its
        // own connection.
        DataSource ds = (DataSource) ctx.getBean("INodeDataSource");
  
        conn = ds.getConnection();
        stmt = conn.prepareStatement(sql);
        stmt.clearParameters();
        // The name is trimmed and lower-cased before matching, so " Leeds " and "leeds" both look
        // up the same stored name.
        stmt.setString(1, place_name.trim().toLowerCase());
        rs = stmt.executeQuery();
        // Only the first matching row is used, even when a name has several geometries.
        if ( rs.next() ) {
          result = rs.getString(1);
        }
        stmt.close();
        rs.close();
      }
      catch ( SQLException sqle ) {
        sqle.printStackTrace();
      }
      finally {
        try {
          if ( rs!=null ) rs.close();
          if ( stmt!=null ) stmt.close();
          if ( conn!=null ) conn.close();
        }
        catch ( Exception e ) {
        }
      }
    }

    log.debug("Returning result of spatial lookup for placename "+place_name+" : "+result);
    return result;
  }

  public String lookupWKTForNearPlaceName(String place_name, long near) {
    String result = null;
    String wkt = lookupWKTForPlaceName(place_name);

    if ( wkt != null ) {
      if ( wkt.startsWith("POINT(") ) {
        // Expand the point into a square bounding box extending near units each way
        String[] components = wkt.split("[\\( \\)]");
        // Splitting "POINT(3 4)" on parentheses and spaces gives ["POINT","3","4"], so the x and y
        // values sit at indexes 1 and 2. With near=2 the result is POLYGON((1 2,1 6,5 6,5 2,1 2)).
        // A coordinate with a fractional part makes Long.parseLong throw NumberFormatException,
        // which is not caught here.
        long x = Long.parseLong(components[1]);
        long y = Long.parseLong(components[2]);
        result = "POLYGON(("+
                            (x-near)+" "+(y-near)+","+
                            (x-near)+" "+(y+near)+","+
                            (x+near)+" "+(y+near)+","+
                            (x+near)+" "+(y-near)+","+
                            (x-near)+" "+(y-near)+"))";
      }
      else {
        // Polygons and other non-point shapes, including "POINT (" written with a space, come back
        // unchanged.
        result=wkt;
      }
    }

    log.debug("Returning result of spatial lookup for (near="+near+") placename "+place_name+" : "+result);
    return result;
  }

  public void setApplicationContext(ApplicationContext ctx) { this.ctx = ctx; }
  
}
