/*
 * Stand-in for the maker's search engine, which no registry serves: a search session on the server. It runs
 * searches over the collection instances of a landscape and keeps the hits of the latest result
 * sets until they are closed.
 */
package org.dallanex.search.provider;

import java.rmi.NoSuchObjectException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dallanex.search.SearchException;
import org.dallanex.search.SearchSession;
import org.dallanex.search.landscape.InfoTypeSpecification;
import org.dallanex.search.provider.jdbc.JDBCSearchable;
import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.QueryModel;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.FragmentSource;
import org.dallanex.search.util.ResultSet.IRResultSetException;
import org.dallanex.search.util.ResultSet.SearchResultSet;
import org.dallanex.search.util.ResultSet.TransformingIRResultSet;

public class LocalSearchSession implements SearchSession, FragmentSource {

  /** One record found: the repository that holds it, its id there and the instance searched. */
  private static class Hit {
    String repository;
    JDBCSearchable searchable;
    long id;
    String instance;
  }

  private LocalSearchSessionFactory factory;
  private int searches = 0;
  /** Result set id to its SearchResultSet and its hits; only the latest hundred are kept. */
  private Map result_sets = new LinkedHashMap() {
    protected boolean removeEldestEntry(Map.Entry eldest) {
      return size() > 100;
    }
  };

  LocalSearchSession(LocalSearchSessionFactory factory) {
    this.factory = factory;
  }

  public TransformingIRResultSet search(InfoTypeSpecification landscape, QueryModel query, RecordFormatSpecification request_spec) throws SearchException {
    try {
      return run(landscape, query instanceof PrefixString ? ((PrefixString) query).toInternalQueryModel(null) : (InternalModelRootNode) query);
    }
    catch ( InvalidQueryException iqe ) {
      throw new SearchException(iqe.getMessage(), iqe);
    }
  }

  /**
   * Searches each collection instance of the landscape that is held here; one held elsewhere is
   * not contacted and is reported among the failures.
   */
  synchronized SearchResultSet run(InfoTypeSpecification landscape, InternalModelRootNode query) throws SearchException {
    List hits = new ArrayList();
    Set seen = new HashSet();
    List failures = new ArrayList();
    boolean searched = false;
    Iterator i = factory.getInstances(landscape).iterator();
    while ( i.hasNext() ) {
      String[] instance = (String[]) i.next();
      JDBCSearchable searchable = factory.getSearchable(instance[2], instance[3]);
      if ( searchable == null ) {
        failures.add(instance[0]);
        continue;
      }
      Iterator ids = searchable.search(instance[1], query).iterator();
      while ( ids.hasNext() ) {
        Hit hit = new Hit();
        hit.repository = instance[2];
        hit.searchable = searchable;
        hit.id = ((Long) ids.next()).longValue();
        hit.instance = instance[0];
        if ( seen.add(hit.repository+":"+hit.id) ) {
          hits.add(hit);
        }
      }
      searched = true;
    }
    String id = "RS"+System.identityHashCode(this)+"-"+(++searches);
    SearchResultSet rs = new SearchResultSet(id, hits.size(), searched ? TransformingIRResultSet.COMPLETE : TransformingIRResultSet.FAILURE, failures, this);
    result_sets.put(id, new Object[] { rs, hits });
    return rs;
  }

  synchronized SearchResultSet lookup(String id) {
    Object[] entry = (Object[]) result_sets.get(id);
    return entry == null ? null : (SearchResultSet) entry[0];
  }

  public synchronized InformationFragment[] getFragment(String id, int first, int count, RecordFormatSpecification request_spec,
                                                        ExplicitRecordFormatSpecification display_spec) throws IRResultSetException {
    Object[] entry = (Object[]) result_sets.get(id);
    if ( entry == null ) {
      throw new IRResultSetException("No result set "+id);
    }
    if ( first < 1 ) {
      throw new IRResultSetException("Records are numbered from 1");
    }
    List hits = (List) entry[1];
    List fragments = new ArrayList();
    for ( int i = first-1; i < hits.size() && i < first-1+count; i++ ) {
      Hit hit = (Hit) hits.get(i);
      try {
        fragments.add(new InformationFragment(i+1, hit.instance,
          factory.render(hit.repository, hit.searchable.getRecord(hit.id), request_spec, display_spec)));
      }
      catch ( SearchException se ) {
        throw new IRResultSetException("Unable to fetch record "+(i+1), se);
      }
    }
    return (InformationFragment[]) fragments.toArray(new InformationFragment[fragments.size()]);
  }

  public synchronized void close(String id) {
    result_sets.remove(id);
  }

  public synchronized void close() {
    result_sets.clear();
    try {
      UnicastRemoteObject.unexportObject(this, true);
    }
    catch ( NoSuchObjectException nsoe ) {
    }
  }
}
