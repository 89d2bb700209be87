/*
 * Stand-in for the maker's search engine, which no registry serves: one page of a result set, with what the
 * page needs to link to the next.
 */
package org.dallanex.search;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.dallanex.search.util.RecordModel.InformationFragment;

public class StatelessSearchResultsPageDTO implements Serializable {
  private String result_set_id;
  private int status;
  private int hit_count;
  private int first_record;
  private InformationFragment[] records;
  private List failures;
  private Map properties;

  public StatelessSearchResultsPageDTO(String result_set_id, int status, int hit_count, int first_record,
                                       InformationFragment[] records, List failures, Map properties) {
    this.result_set_id = result_set_id;
    this.status = status;
    this.hit_count = hit_count;
    this.first_record = first_record;
    this.records = records;
    this.failures = failures;
    this.properties = properties;
  }

  public String getResultSetId() { return result_set_id; }
  public int getStatus() { return status; }
  public int getHitCount() { return hit_count; }
  public int getFirstRecord() { return first_record; }
  public InformationFragment[] getRecords() { return records; }
  /** The collection instances that could not be searched. */
  public List getFailures() { return failures; }
  public Map getProperties() { return properties; }

  public String toString() {
    return "Results "+result_set_id+": "+records.length+" from "+first_record+" of "+hit_count;
  }
}
