/*
 * Spring-managed classification service: the context is injected, submit logs the resource and
 * reports success, and Spring events are logged as they arrive. No classification work is done
 * here.
 */
package com.galmetro.ia.auto_classifier.impl;

import com.galmetro.ia.auto_classifier.ClassificationException;
import com.galmetro.ia.auto_classifier.ClassificationService;
import com.galmetro.ia.resources.ResourceHDO;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

public class ClassificationServiceImpl implements ClassificationService, ApplicationContextAware, ApplicationListener {

  private ApplicationContext ctx = null;
  public static Log log = LogFactory.getLog(ClassificationServiceImpl.class);

  public ClassificationServiceImpl()
  {
    log.info("New ClassificationServiceImpl");
  }

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }

  public boolean submit(ResourceHDO resource) throws ClassificationException
  {
    log.debug("Auto Classify Resource "+resource);
    // Every submitted resource is reported as accepted.
    return true;
  }

  public void init() {
    log.debug("init");
  }

  /**
   * Each event is logged at debug level; a context close is also logged as a shutdown, and a
   * refresh does nothing further.
   */
  public void onApplicationEvent(ApplicationEvent evt) {
    log.debug("Spring event : "+evt);
    if ( evt instanceof ContextClosedEvent ) {
      log.info("Shutdown");
    }
    else if ( evt instanceof ContextRefreshedEvent ) {
    }

  }
}
