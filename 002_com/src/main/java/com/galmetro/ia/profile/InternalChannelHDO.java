/*
 * Channel identified by a channel id whose getRecordsSince passes that id, the resumption token, a
 * record limit and a Hibernate session to OAIHelper.fetch.
 */
package com.galmetro.ia.profile;

import com.galmetro.ia.oai.OAIException;
import com.galmetro.ia.oai.OAIHelper;

public class InternalChannelHDO extends ChannelHDO {
  private String channel_id;

  public InternalChannelHDO() {
  }

  public String getChannelId() {
    return channel_id;
  }

  public void setChannelId(String new_channel_id) {
    this.channel_id=new_channel_id;
  }

  public ChannelData getRecordsSince(String resumption_token, int max_records, net.sf.hibernate.Session session) {
    ChannelData result = null;
    try {
      result = OAIHelper.fetch(channel_id, resumption_token, max_records, session);
    }
    catch ( OAIException oaie ) {
    }
    // Still null when fetch throws OAIException.
    return result;
  }
}
