/*
 * Exposes one fetched batch of records together with its resumption token.
 */
package com.galmetro.ia.profile;

import java.util.List;

public interface ChannelData {
  public String getResumptionToken();
  public List getRecords();
}
