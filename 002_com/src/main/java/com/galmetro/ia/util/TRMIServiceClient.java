package com.galmetro.ia.util;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import org.springframework.remoting.rmi.RmiInvocationHandler;
import org.springframework.remoting.support.RemoteInvocation;

/**
 * Client side of a service that the server exports over RMI: the service's RMI URL and its
 * interface, as set in a client context.
 */
public class TRMIServiceClient {

  private String service_url = null;
  private Class service_interface = null;

  public void setServiceUrl(String service_url) {
    this.service_url = service_url;
  }

  public void setServiceInterface(Class service_interface) {
    this.service_interface = service_interface;
  }

  /**
   * Looks the service up and returns an object of its interface whose calls run on the server.
   */
  public Object getInstance() throws RemoteException, NotBoundException, MalformedURLException {
    final Remote stub = Naming.lookup(service_url);
    if ( !( stub instanceof RmiInvocationHandler ) ) {
      return stub;
    }
    return Proxy.newProxyInstance(service_interface.getClassLoader(), new Class[] { service_interface }, new InvocationHandler() {
      public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        try {
          return ((RmiInvocationHandler) stub).invoke(new RemoteInvocation(method.getName(), method.getParameterTypes(), args));
        }
        catch ( InvocationTargetException ite ) {
          throw ite.getTargetException();
        }
      }
    });
  }
}
