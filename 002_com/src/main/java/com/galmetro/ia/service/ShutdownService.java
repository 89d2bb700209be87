/*
 * Contract for stopping the system, given a human-readable reason that is logged.
 */
package com.galmetro.ia.service;

public interface ShutdownService {

  public void shutdown(String reason);

}
