/*
 * Command-line client that loads the client-side Spring context files given as arguments. It takes
 * the ShutdownService instance from the TRMIServiceClient bean named ShutdownService and asks it
 * to shut down with a fixed reason.
 */
package com.galmetro.ia.service;

import com.galmetro.ia.util.TRMIServiceClient;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ShutdownCMD {

    public static void main(String[] args) {

      if ( args.length == 0  ) {
        System.err.println("Usage: ShutdownCMD client_app_context_def.xml+++");
        System.exit(1);
      }

      try {
        ApplicationContext app_context = new ClassPathXmlApplicationContext(args);
        ShutdownService shutdown_service = 
                   (ShutdownService)((TRMIServiceClient)app_context.getBean("ShutdownService")).getInstance();

        shutdown_service.shutdown("System user invoked shutdown command");
      }
      catch ( Exception e ) {
        // Any failure is printed and main returns normally instead of exiting with an error
        // status.
        e.printStackTrace();
      }
    }
}
