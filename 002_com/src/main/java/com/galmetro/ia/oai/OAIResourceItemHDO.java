package com.galmetro.ia.oai;

import com.galmetro.ia.resources.ResourceHDO;

/**
 *  An OAI item wrapping a resource
 */
public class OAIResourceItemHDO extends OAIItemHDO
{
  private ResourceHDO resource;

  public OAIResourceItemHDO(ResourceHDO resource)
  {
    this.resource = resource;
  }

  /**
   * No-argument constructor leaves resource null, so getReferant returns null until setResource is
   * called.
   */
  public OAIResourceItemHDO()
  {
  }

  protected void finalize()
  {
  }

  public ResourceHDO getResource()
  {
    return resource;
  }

  public void setResource(ResourceHDO resource)
  {
    this.resource = resource;
  }

/**
 *  Return the entry in the system that this item wraps
 */
  public Object getReferant()
  {
    return this.getResource();
  }

}
