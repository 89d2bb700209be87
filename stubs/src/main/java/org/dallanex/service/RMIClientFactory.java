/*
 * Stand-in for the maker's search engine, which no registry serves: the client side of the search
 * service that a server exports over RMI under serviceUrl.
 */
package org.dallanex.service;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.dallanex.search.SearchSessionFactory;
import org.springframework.remoting.rmi.RmiProxyFactoryBean;

public class RMIClientFactory {
  private String service_url = null;

  public void setServiceUrl(String service_url) {
    this.service_url = service_url;
  }

  /**
   * A SearchSessionFactory whose calls run on the server.
   */
  public Object getInstance() throws RemoteException, NotBoundException, MalformedURLException {
    // Fails at once with the lookup's own exceptions when the service is not there.
    Naming.lookup(service_url);
    RmiProxyFactoryBean proxy = new RmiProxyFactoryBean();
    proxy.setServiceUrl(service_url);
    proxy.setServiceInterface(SearchSessionFactory.class);
    proxy.afterPropertiesSet();
    return proxy.getObject();
  }
}
