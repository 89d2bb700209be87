/*
 * Ties a channel to an id and a stored resumption token string, through plain getters and setters
 * that do no checking.
 */
package com.galmetro.ia.profile;

public class SubscriptionHDO {

  private Long id;
  private ChannelHDO channel;
  private String resumption_token;

  public Long getId() {
    return id;
  }

  public void setId(Long new_id) {
    this.id = new_id;
  }

  public ChannelHDO getChannel() {
    return channel;
  }

  public void setChannel(ChannelHDO new_channel) {
    this.channel = new_channel;
  }

  public String getResumptionToken() {
    return resumption_token;
  }

  public void setResumptionToken(String new_resumption_token) {
    this.resumption_token = new_resumption_token;
  }
}
