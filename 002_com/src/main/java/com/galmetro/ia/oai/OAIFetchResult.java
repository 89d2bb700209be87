/*
 * Pairs one page of records with the token for resuming. OAIHelper.fetch fills the list with
 * OAIItemHeaderInfo objects.
 */
package com.galmetro.ia.oai;

import com.galmetro.ia.profile.ChannelData;

import java.util.List;

public class OAIFetchResult implements ChannelData
{
  private List records = null;
  /**
   * This is null when no records remain. Otherwise it holds the from and until times in
   * milliseconds and the next position, joined by "-".
   */
  private String resumption_token = null;

  public OAIFetchResult(String resumption_token, List records)
  {
    this.resumption_token = resumption_token;
    this.records = records;
  }

  public String getResumptionToken()
  {
    return resumption_token;
  }

  public List getRecords()
  {
    return records;
  }


}
