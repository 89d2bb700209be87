/*
 * Finds or creates a thoroughfare name from columns 0 and 1 of a row, printing and skipping the
 * row on a DataHelperException.
 */
package com.galmetro.ia.util;

import net.sf.hibernate.Session;

public class ThoroughfareImportProcessor implements ImportProcessor
{
  public void process(java.util.Vector values, Session session)
  {
    try
    {
      DataHelper.lookupOrCreateThoroughfareName(session,(String) values.get(0),(String) values.get(1));
    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
    }
  }
}
