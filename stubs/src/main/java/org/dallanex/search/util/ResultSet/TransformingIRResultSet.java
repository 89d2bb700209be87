/*
 * Stand-in for the maker's search engine, which no registry serves: the records one search found, fetched in
 * the format they are asked for.
 */
package org.dallanex.search.util.ResultSet;

import org.dallanex.search.provider.iface.Condition;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;

public interface TransformingIRResultSet {

  /** Status bits. A search that has ended is COMPLETE or FAILURE. */
  public static final int IDLE = 1;
  public static final int SEARCHING = 2;
  public static final int COMPLETE = 4;
  public static final int FAILURE = 8;

  /** True once the condition holds, false when it does not within the timeout. */
  public boolean waitForCondition(Condition condition, long timeout) throws IRResultSetException;

  public int getFragmentCount();

  public int getStatus();

  /**
   * The records at positions first to first+count-1 (from 1), as many as there are.
   */
  public InformationFragment[] getFragment(int first, int count, RecordFormatSpecification request_spec,
                                           ExplicitRecordFormatSpecification display_spec) throws IRResultSetException;

  public void close();
}
