/*
 * Stand-in for the maker's search engine, which no registry serves: a client's searches, each kept as a
 * result set until it is closed.
 */
package org.dallanex.search;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.dallanex.search.landscape.InfoTypeSpecification;
import org.dallanex.search.util.QueryModel.QueryModel;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.TransformingIRResultSet;

public interface SearchSession extends Remote {
  public TransformingIRResultSet search(InfoTypeSpecification landscape, QueryModel query, RecordFormatSpecification request_spec)
    throws SearchException, RemoteException;

  public void close() throws RemoteException;
}
