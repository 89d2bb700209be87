/*
 * Logs the given reason and closes the static context held by IAServiceManager, so it relies on
 * IAServiceManager.main having built that context in the same process.
 */
package com.galmetro.ia.service;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShutdownServiceImpl implements ShutdownService {

  public static Log log =LogFactory.getLog(ShutdownServiceImpl.class);

  public void init() {
    log.info("Shutdown Service Init");
  }

  public void shutdown(String reason) {
    log.info("INode System Shutdown : "+reason);
    IAServiceManager.ctx.close();
  }

}
