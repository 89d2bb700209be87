/*
 * Builds a Spring application context from the definition files in args, so the beans created at
 * startup are its whole effect; with no arguments it prints usage and exits with status 0.
 */
package com.galmetro.ia.util;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
  * Schema management utility for resource management framework.
  */
public class UpdateSchema
{
  public static void main(String[] args)
  {
    if ( args.length == 0 )
    {
      System.err.println("Usage: UpdateSchema <AppContext def file>+ (You may use multiple def files)");
      System.exit(0);
    }

    System.err.println("Configure");
    new ClassPathXmlApplicationContext(args);

    System.err.println("All done");
  }
}
