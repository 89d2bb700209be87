package com.galmetro.ia.web_admin.dto;

import java.util.Map;

import org.dallanex.search.util.RecordModel.InformationFragment;

/**
 * One page of the session's active result set: which page, how the search stands, how many
 * records it found, and the records of the page.
 */
public class SearchResultsPageDTO {
  private int pageno;
  private int status;
  private int hit_count;
  private int first_record;
  private int count;
  private InformationFragment[] records;

  public SearchResultsPageDTO(int pageno, int status, int hit_count, int first_record, int count, Map properties,
                              InformationFragment[] records) {
    this.pageno = pageno;
    this.status = status;
    this.hit_count = hit_count;
    this.first_record = first_record;
    this.count = count;
    this.records = records;
  }

  public int getPageno() { return pageno; }
  public int getStatus() { return status; }
  public int getHitCount() { return hit_count; }
  public int getFirstRecord() { return first_record; }
  public int getCount() { return count; }
  public InformationFragment[] getRecords() { return records; }
}
