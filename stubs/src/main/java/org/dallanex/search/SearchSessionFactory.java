/*
 * Stand-in for the maker's search engine, which no registry serves: the search service: sessions for clients
 * that keep their result sets, and single pages of results for those that do not.
 */
package org.dallanex.search;

import java.util.Map;

import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.IRResultSetException;

public interface SearchSessionFactory {
  public SearchSession getSearchSession() throws SearchException;

  /**
   * A page of the result set named by result_set_id, or of a new search for query (of type
   * query_type, such as pqf) in the landscape when that result set is not known.
   */
  public StatelessSearchResultsPageDTO getResultsPageFor(String result_set_id, String query_type, String query, String landscape,
                                                         int first_record, int num_records, RecordFormatSpecification request_spec,
                                                         ExplicitRecordFormatSpecification display_spec, Map additional_properties)
    throws IRResultSetException, SearchException, InvalidQueryException;
}
