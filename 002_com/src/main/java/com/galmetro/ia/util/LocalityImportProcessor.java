/*
 * Finds or creates a locality from columns 0 and 1 of a row; a DataHelperException is printed and
 * the row is skipped.
 */
package com.galmetro.ia.util;

import net.sf.hibernate.Session;

public class LocalityImportProcessor implements ImportProcessor
{
  public void process(java.util.Vector values, Session session)
  {
    try
    {
      DataHelper.lookupOrCreateLocality(session,(String) values.get(0),(String) values.get(1));

      System.err.println("Processing a locality : "+values);
    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
    }
  }
}
