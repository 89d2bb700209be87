package com.galmetro.ia.profile;

/**
 * A source of records that agents subscribe to.
 */
public abstract class ChannelHDO {

  private Long id;
  private String name;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  /**
   * The records after the given resumption token, at most max_records of them.
   */
  public abstract ChannelData getRecordsSince(String resumption_token, int max_records, net.sf.hibernate.Session session);

}
