/*
 * Marks the top collection. It adds no fields or behaviour to OAICollectionHDO.
 */
package com.galmetro.ia.oai;

/**
 *  The root OAI collection.
 */
public class OAIRootCollectionHDO extends OAICollectionHDO
{

  public OAIRootCollectionHDO() {
  }

  public OAIRootCollectionHDO(String name){
    super(name);
  }

  protected void finalize()
  {
  }

}
