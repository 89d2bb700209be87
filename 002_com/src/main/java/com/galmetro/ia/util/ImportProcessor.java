package com.galmetro.ia.util;

import net.sf.hibernate.Session;

/**
 *   Interface used to allow a client to provide custom data "injest" code. This interface
 *   apecifies a method to be called when a resource is to be loaded into it's repository. The process method will receive the string
 *   values of each token as well as a hibernate session in order to perform some custom processing.
 */
public interface ImportProcessor
{
  /**
   * values holds one row's tokens as strings, in column order. The session belongs to the caller.
   */
  public void process(java.util.Vector values, Session session);
}
