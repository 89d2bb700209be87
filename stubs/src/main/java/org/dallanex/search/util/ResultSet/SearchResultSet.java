/*
 * Stand-in for the maker's search engine, which no registry serves: the outcome of one search: how many
 * records were found, whether every collection could be searched, and where its records are
 * fetched from. It travels to the client; the records stay with the search session.
 */
package org.dallanex.search.util.ResultSet;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

import org.dallanex.search.provider.iface.Condition;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;

public class SearchResultSet implements TransformingIRResultSet, Serializable {
  private String id;
  private int count;
  private int status;
  private List failures;
  private FragmentSource source;

  public SearchResultSet(String id, int count, int status, List failures, FragmentSource source) {
    this.id = id;
    this.count = count;
    this.status = status;
    this.failures = failures;
    this.source = source;
  }

  public String getId() {
    return id;
  }

  /** The collection instances that could not be searched. */
  public List getFailures() {
    return failures;
  }

  public boolean waitForCondition(Condition condition, long timeout) throws IRResultSetException {
    if ( !condition.isSatisfied(this) ) {
      // The search has ended, so nothing will change before the timeout.
      try {
        Thread.sleep(timeout);
      }
      catch ( InterruptedException ie ) {
      }
    }
    return condition.isSatisfied(this);
  }

  public int getFragmentCount() {
    return count;
  }

  public int getStatus() {
    return status;
  }

  public InformationFragment[] getFragment(int first, int count, RecordFormatSpecification request_spec,
                                           ExplicitRecordFormatSpecification display_spec) throws IRResultSetException {
    try {
      return source.getFragment(id, first, count, request_spec, display_spec);
    }
    catch ( RemoteException re ) {
      throw new IRResultSetException("Unable to fetch records", re);
    }
  }

  public void close() {
    try {
      source.close(id);
    }
    catch ( RemoteException re ) {
    }
  }
}
