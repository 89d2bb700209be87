package com.galmetro.ia.agent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An agent with a list of channel subscriptions.
 */
public class AgentHDO {

  private Long id;

  /**
   * Starts as an empty list, so a new agent reports no subscriptions rather than null. The setter
   * replaces the list itself.
   */
  private List channel_subscriptions = new ArrayList();

  private String agent_name;

  /**
   * Null until set. The main loop sets it to the time of each run before saving the agent.
   */
  private Date last_run;


  public AgentHDO()
  {
    super();
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long id)
  {
    this.id = id;
  }

  /**
   * The channel subscriptions processed by this agent.
   */
  public List getChannelSubscriptions()
  {
    return channel_subscriptions;
  }

  public void setChannelSubscriptions(List channel_subscriptions)
  {
    this.channel_subscriptions = channel_subscriptions;
  }

  /**
   * The name of this agent.
   */
  public String getAgentName()
  {
    return agent_name;
  }

  public void setAgentName(String agent_name)
  {
    this.agent_name = agent_name;
  }

  /**
   * When was this agent last run ?
   */
  public Date getLastRun()
  {
    return last_run;
  }

  public void setLastRun(Date last_run)
  {
    this.last_run = last_run;
  }
}
