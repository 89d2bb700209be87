/*
 * Contract with a single, argument-free shutdown operation.
 */
package com.galmetro.ia.service;

public interface ServiceManagerAPI {

  public void shutdown();

}
