/*
 * Stand-in for the maker's query-to-SQL library, which no registry serves: turns a query into SQL over
 * the resource tables. Each access point (attribute set, use type 1 and value, as bib-1.1.4) has
 * an SQL condition on RESOURCE r whose every ? takes the term; spatial access points take the
 * WKT that the gazeteer gives for the term instead. Each database is the resources of one
 * collection, or of all collections.
 */
package com.galmetro.sql.qm_to_sql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dallanex.search.SearchException;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.QueryNode;

public class QMToSQLDatabaseConfig {
  private Map access_points = new HashMap();
  private List spatial_access_points = new ArrayList();
  /** Database name to the name of the collection it holds, or "" for every collection. */
  private Map databases = new HashMap();
  private Gazeteer gazeteer = null;
  private long near = 0;

  public void setAccessPoints(Map access_points) {
    this.access_points = access_points;
  }

  public void setSpatialAccessPoints(List spatial_access_points) {
    this.spatial_access_points = spatial_access_points;
  }

  public void setDatabases(Map databases) {
    this.databases.putAll(databases);
  }

  public void setGazeteer(Gazeteer gazeteer) {
    this.gazeteer = gazeteer;
  }

  /** How far around a place that is a point a spatial term reaches, in its units. */
  public void setNear(long near) {
    this.near = near;
  }

  /**
   * Adds a database holding one collection, searched through the same access points as template.
   */
  public synchronized void addDatabaseMapping(String database, String template, String collection) {
    databases.put(database, collection);
  }

  /**
   * The SQL that selects the ids of the resources of the database that match the query; params
   * receives the values of its ?s in order.
   */
  public synchronized String toSQL(String database, InternalModelRootNode query, List params) throws SearchException {
    String collection = (String) databases.get(database);
    if ( collection == null ) {
      throw new SearchException("No database "+database);
    }
    StringBuffer sql = new StringBuffer("select r.ID from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID");
    if ( collection.length() > 0 ) {
      sql.append(" and c.NAME = ?");
      params.add(collection);
    }
    if ( query.root != null ) {
      sql.append(" and ");
      condition(query.root, query.attrset, sql, params);
    }
    return sql.append(" order by r.ID").toString();
  }

  private void condition(QueryNode node, String attrset, StringBuffer sql, List params) throws SearchException {
    if ( node.operator != null ) {
      sql.append('(');
      condition((QueryNode) node.children.get(0), attrset, sql, params);
      sql.append(node.operator.equals("not") ? " and not " : " "+node.operator+" ");
      condition((QueryNode) node.children.get(1), attrset, sql, params);
      sql.append(')');
      return;
    }
    String use = (String) node.attributes.get("1");
    String point = ( node.attrset != null ? node.attrset : attrset )+".1."+( use != null ? use : "1016" );
    String fragment = (String) access_points.get(point);
    if ( fragment == null ) {
      throw new SearchException("Unsupported access point "+point);
    }
    String value = node.term;
    if ( spatial_access_points.contains(point) ) {
      value = near > 0 ? gazeteer.lookupWKTForNearPlaceName(value, near) : gazeteer.lookupWKTForPlaceName(value);
      if ( value == null ) {
        // A place the gazeteer does not know matches nothing.
        sql.append("1 = 0");
        return;
      }
    }
    sql.append('(').append(fragment).append(')');
    for ( int i = fragment.indexOf('?'); i >= 0; i = fragment.indexOf('?', i+1) ) {
      params.add(value);
    }
  }
}
