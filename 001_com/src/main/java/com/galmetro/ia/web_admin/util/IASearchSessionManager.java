/*
 * Keeps one search manager per HTTP session, stored as a session attribute and created by the
 * first lookup. The first search gets a search session from the "SearchService" bean in the Spring
 * context, and later searches reuse that session. Each search closes the previous result set, runs
 * the query against the named landscape, and returns its first page as a SearchResultsPageDTO. The
 * new result set stays open so that later pages can be read through getActiveResultSet. Lookup
 * locks on the class, and searching locks on the manager.
 */
package com.galmetro.ia.web_admin.util;

import com.galmetro.ia.web_admin.dto.SearchResultsPageDTO;

import javax.servlet.http.HttpSession;

import org.dallanex.search.SearchSession;
import org.dallanex.search.SearchSessionFactory;
import org.dallanex.search.landscape.InfoTypeSpecification;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.TransformingIRResultSet;
import org.dallanex.service.RMIClientFactory;
import org.springframework.web.context.WebApplicationContext;

/**
 * The searches of one visitor: runs each through a session of the server's search service, and
 * keeps the last result set for paging through.
 */
public class IASearchSessionManager {

  /**
   * Name of the HTTP session attribute under which the manager is stored.
   */
  public static final String SEARCH_SESSION_KEY = "SEARCH_SESSION";
  /**
   * Number of records in the first page that the short form of search returns.
   */
  private static final int PAGE_SIZE = 10;

  /**
   * Used only once, on the first search, to find the search service bean.
   */
  private WebApplicationContext ctx;
  /**
   * Created on the first search and reused for every later search by this manager.
   */
  private SearchSession search_session = null;
  /**
   * Only the newest result set is held; null until the first search.
   */
  private TransformingIRResultSet active_result_set = null;

  private IASearchSessionManager(WebApplicationContext ctx) {
    this.ctx = ctx;
  }

  /**
   * The manager of this HTTP session, made on first use.
   */
  public static synchronized IASearchSessionManager lookupSearchSessionManager(HttpSession http_session, WebApplicationContext ctx) {
    // The method is static synchronized, so it locks on the class. Two requests of one session
    // arriving together therefore cannot both find no manager, and cannot each store a different
    // one.
    IASearchSessionManager manager = (IASearchSessionManager) http_session.getAttribute(SEARCH_SESSION_KEY);
    if ( manager == null ) {
      manager = new IASearchSessionManager(ctx);
      http_session.setAttribute(SEARCH_SESSION_KEY, manager);
    }
    return manager;
  }

  /**
   * Searches the landscape, and gives the first page of brief records.
   */
  public SearchResultsPageDTO search(InternalModelRootNode query, String landscape) throws Exception {
    // Passes the two format specifications on as given; this method attaches no meaning to their
    // strings.
    return search(query, landscape, PAGE_SIZE, new ArchetypeRecordFormatSpecification("F"),
                  new ExplicitRecordFormatSpecification("text:html:B"));
  }

  /**
   * Searches the landscape, and gives the first max records in the display format.
   */
  public synchronized SearchResultsPageDTO search(InternalModelRootNode query, String landscape, int max,
                                                  RecordFormatSpecification request_spec,
                                                  ExplicitRecordFormatSpecification display_spec) throws Exception {
    // The service bean is fetched lazily, so a visitor who never searches never asks for a search
    // session.
    if ( search_session == null ) {
      RMIClientFactory factory = (RMIClientFactory) ctx.getBean("SearchService");
      search_session = ((SearchSessionFactory) factory.getInstance()).getSearchSession();
    }
    // The earlier result set is closed before it is replaced, so at most one result set stays open
    // per manager.
    if ( active_result_set != null ) {
      active_result_set.close();
    }
    active_result_set = search_session.search(new InfoTypeSpecification("InfoType", landscape), query, request_spec);
    // The page runs from record 1 to whichever is smaller, max or the hit count. For example, max
    // 10 with 3 hits asks for records 1 to 3, and max 10 with 25 hits asks for records 1 to 10.
    InformationFragment[] records = active_result_set.getFragment(1, Math.min(max, active_result_set.getFragmentCount()),
                                                                  request_spec, display_spec);
    // Page number and first record are both 1, and count is the number of records actually
    // returned. The hit count is the fragment count of the whole result set, and no properties map
    // is passed.
    return new SearchResultsPageDTO(1, active_result_set.getStatus(), active_result_set.getFragmentCount(), 1, records.length,
                                    null, records);
  }

  /**
   * Used to read pages after the first. Returns null until the first search has run.
   */
  public TransformingIRResultSet getActiveResultSet() {
    return active_result_set;
  }
}
