/*
 * Starts the server by building a Spring application context from the classpath XML files named on
 * the command line. It keeps that context in a static field, so shutdown here or in
 * ShutdownServiceImpl can close it later. reloadConfig only logs.
 */
package com.galmetro.ia.service;

import java.util.Arrays;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class IAServiceManager {
  public static Log log =LogFactory.getLog(IAServiceManager.class);

  /**
   * Shared with ShutdownServiceImpl in this package, which closes it directly.
   */
  protected static ClassPathXmlApplicationContext ctx = null;

  public static void main(String[] args) {
    if ( args.length == 0 ) {
      log.error("Usage: IAServiceManager app_context_def.xml+++");
      System.exit(1);
    }

    try {
      log.info("Starting iNode service...(config files are: "+Arrays.toString(args)+")");
      // If building the context throws, the error is logged and main returns with ctx still null,
      // so shutdown then does nothing.
      ctx = new ClassPathXmlApplicationContext(args);
      log.info("iNode server startup completed");
    }
    catch ( Exception e ) {
      log.error("Problem",e);
    }
  }

  public static void shutdown() {
    log.info("Shutdown");
    if ( ctx != null )
      ctx.close();
  }

  public static void reloadConfig() {
    log.info("reloadConfig");
  }
}
