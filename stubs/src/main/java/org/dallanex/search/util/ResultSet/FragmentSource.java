/*
 * Stand-in for the maker's search engine, which no registry serves: where a result set's records come from: the
 * search session on the server that ran the search.
 */
package org.dallanex.search.util.ResultSet;

import java.rmi.Remote;
import java.rmi.RemoteException;

import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;

public interface FragmentSource extends Remote {
  public InformationFragment[] getFragment(String result_set_id, int first, int count, RecordFormatSpecification request_spec,
                                           ExplicitRecordFormatSpecification display_spec) throws IRResultSetException, RemoteException;

  public void close(String result_set_id) throws RemoteException;
}
