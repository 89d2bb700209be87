/*
 * Sets a postcode's point geometry from one row: columns 0 and 1 give the postcode parts, columns
 * 3 and 4 the easting and northing, and column 2 is not read. The postcode is found or created
 * through DataHelper, then its geometry is deleted and inserted again by JDBC statements on the
 * session's connection, keyed by the postcode id. Exceptions of the three caught types are printed
 * and the method returns.
 */
package com.galmetro.ia.util;

import com.galmetro.ia.spatial.address.PostcodeHDO;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class GISEnhancedDataProcessor implements ImportProcessor
{
  public void process(java.util.Vector values, Session session)
  {
    try
    {
      String orig_outcode = (String) values.get(0);
      String orig_incode = (String) values.get(1);
      String easting = (String) values.get(3);
      String northing = (String) values.get(4);

      // Spaces inside column 0 are removed before the lookup, so "SW 1A" becomes "SW1A", and a
      // value without spaces passes through unchanged.
      String[] outcode_components = orig_outcode.split(" ");
      java.io.StringWriter sw = new java.io.StringWriter();
      for ( int component_index = 0; component_index < outcode_components.length; component_index++ )
        sw.write(outcode_components[component_index]);

      String target_outcode = sw.toString();

      PostcodeHDO postcode = DataHelper.lookupOrCreatePostcode(session,target_outcode,orig_incode,null,null,null,null,null,null);

      if ( postcode != null )
      {
        // The postcode's point replaces any it had, by SQL as Hibernate writes no geometry
        PreparedStatement remove = session.connection().prepareStatement(BuildSpatialBoundaries.REMOVE_GEOMETRY_SQL);
        remove.setLong(1, postcode.getId().longValue());
        remove.executeUpdate();
        remove.close();
        PreparedStatement insert = session.connection().prepareStatement(BuildSpatialBoundaries.INSERT_GEOMETRY_SQL);
        insert.setLong(1, postcode.getId().longValue());
        // The coordinates are joined as text, so easting "530100" and northing "180200" give
        // "POINT(530100 180200)".
        insert.setString(2, "POINT("+easting+" "+northing+")");
        insert.executeUpdate();
        insert.close();

        System.err.println("Processing a postcode : "+values);
      }

    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
    catch ( SQLException sqle )
    {
      sqle.printStackTrace();
    }
  }
}
