/*
 * Stand-in for the maker's search engine, which no registry serves: the search service of the server.
 * Its service directory is the JZ_* tables: landscapes (info types) name collection instances;
 * each instance lives in a repository whose provider class searches it. Only the provider of this
 * product's own database (JDBCSearchable) is at hand; other repositories are never contacted.
 * Records are turned into the format asked for with the stylesheets that JZ_RECORD_MAPPING_INFO
 * names.
 */
package org.dallanex.search.provider;

import java.io.StringWriter;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.dallanex.search.SearchException;
import org.dallanex.search.SearchSession;
import org.dallanex.search.SearchSessionFactory;
import org.dallanex.search.StatelessSearchResultsPageDTO;
import org.dallanex.search.landscape.InfoTypeSpecification;
import org.dallanex.search.provider.jdbc.JDBCSearchable;
import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.InformationFragment;
import org.dallanex.search.util.RecordModel.RecordFormatSpecification;
import org.dallanex.search.util.ResultSet.IRResultSetException;
import org.dallanex.search.util.ResultSet.SearchResultSet;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.w3c.dom.Document;

public class LocalSearchSessionFactory implements SearchSessionFactory, ApplicationContextAware {

  private static final String INSTANCES_SQL = "select i.CODE, i.LOCAL_ID, r.ID, r.CLASS_NAME from JZ_COLLECTION_INFO_TYPE t, "
    +"JZ_COLLECTION_INFO_TYPE_POSTING p, JZ_COLLECTION_INSTANCE i, JZ_REPOSITORY r where p.INFO_TYPE_ID = t.ID "
    +"and i.DESCRIPTION_ID = p.DESCRIPTION_ID and r.ID = i.REPOSITORY_ID and t.INFO_TYPE = ? and t.INFO_VALUE = ? order by i.ID";
  private static final String PREFERENCES_SQL = "select PROP_NAME, PROP_VALUE from JZ_SEARCH_SERVICE_PROPS where REPOSITORY_ID = ?";
  private static final String ARCHETYPE_SQL = "select EXPLICIT_SPEC from JZ_SSD_RECORD_ARCHETYPES where REPOSITORY_ID = ? and ARCHETYPE = ?";
  private static final String MAPPING_SQL = "select SOURCE_SPEC, STYLESHEET from JZ_RECORD_MAPPING_INFO where TARGET_SPEC = ? order by ID";

  private ApplicationContext ctx = null;
  private DataSource data_source = null;
  private Map searchables = new HashMap();
  /** The sessions handed out, closed with the service. */
  private List sessions = new ArrayList();
  /** The result sets of the pages asked for without a session. */
  private LocalSearchSession pages = new LocalSearchSession(this);

  public void setApplicationContext(ApplicationContext ctx) {
    this.ctx = ctx;
  }

  /** The database that holds the service directory. */
  public void setDataSource(DataSource data_source) {
    this.data_source = data_source;
  }

  public synchronized SearchSession getSearchSession() throws SearchException {
    LocalSearchSession session = new LocalSearchSession(this);
    try {
      // Exported, so that a client over RMI receives a reference to it rather than a copy.
      UnicastRemoteObject.exportObject(session, 0);
    }
    catch ( RemoteException re ) {
      throw new SearchException("Unable to start a search session", re);
    }
    sessions.add(session);
    return session;
  }

  public StatelessSearchResultsPageDTO getResultsPageFor(String result_set_id, String query_type, String query, String landscape,
                                                         int first_record, int num_records, RecordFormatSpecification request_spec,
                                                         ExplicitRecordFormatSpecification display_spec, Map additional_properties)
    throws IRResultSetException, SearchException, InvalidQueryException {
    SearchResultSet rs = result_set_id == null ? null : pages.lookup(result_set_id);
    if ( rs == null ) {
      if ( !"pqf".equalsIgnoreCase(query_type) ) {
        throw new InvalidQueryException("Unknown query type "+query_type);
      }
      rs = pages.run(new InfoTypeSpecification("InfoType", landscape), new PrefixString(query).toInternalQueryModel(ctx));
    }
    InformationFragment[] records = rs.getFragment(first_record, num_records, request_spec, display_spec);
    return new StatelessSearchResultsPageDTO(rs.getId(), rs.getStatus(), rs.getFragmentCount(), first_record, records,
                                             rs.getFailures(), additional_properties);
  }

  /**
   * Ends every session handed out.
   */
  public synchronized void close() {
    for ( Iterator i = sessions.iterator(); i.hasNext(); ) {
      ((LocalSearchSession) i.next()).close();
    }
    sessions.clear();
  }

  /**
   * The collection instances of a landscape: code, local id, repository id and provider class.
   */
  List getInstances(InfoTypeSpecification landscape) throws SearchException {
    return query(INSTANCES_SQL, new String[] { landscape.getType(), landscape.getValue() }, 4);
  }

  /**
   * The provider of a repository, or null when its provider is not at hand here.
   */
  synchronized JDBCSearchable getSearchable(String repository, String class_name) throws SearchException {
    if ( !JDBCSearchable.class.getName().equals(class_name) ) {
      return null;
    }
    JDBCSearchable searchable = (JDBCSearchable) searchables.get(repository);
    if ( searchable == null ) {
      Map preferences = new HashMap();
      Iterator i = query(PREFERENCES_SQL, new String[] { repository }, 2).iterator();
      while ( i.hasNext() ) {
        String[] row = (String[]) i.next();
        preferences.put(row[0], row[1]);
      }
      searchable = new JDBCSearchable(preferences, ctx);
      searchables.put(repository, searchable);
    }
    return searchable;
  }

  /**
   * A record of the repository, turned from the format the request names (directly, or as one
   * of the repository's archetypes) into the display format.
   */
  String render(String repository, Document record, RecordFormatSpecification request_spec, ExplicitRecordFormatSpecification display_spec)
    throws IRResultSetException {
    try {
      String native_spec = request_spec.getSpec();
      if ( request_spec instanceof ArchetypeRecordFormatSpecification ) {
        List archetype = query(ARCHETYPE_SQL, new String[] { repository, request_spec.getSpec() }, 1);
        native_spec = archetype.size() > 0 ? ((String[]) archetype.get(0))[0] : JDBCSearchable.RECORD_SPEC;
      }
      TransformerFactory factory = TransformerFactory.newInstance();
      Transformer transformer = null;
      if ( display_spec.getSpec().equals(native_spec) ) {
        transformer = factory.newTransformer();
      }
      for ( Iterator i = query(MAPPING_SQL, new String[] { display_spec.getSpec() }, 2).iterator(); transformer == null && i.hasNext(); ) {
        String[] mapping = (String[]) i.next();
        if ( native_spec.matches(mapping[0]) ) {
          transformer = factory.newTransformer(new StreamSource(getClass().getResourceAsStream(mapping[1])));
        }
      }
      if ( transformer == null ) {
        throw new IRResultSetException("No conversion from "+native_spec+" to "+display_spec);
      }
      StringWriter out = new StringWriter();
      transformer.setOutputProperty("omit-xml-declaration", "yes");
      transformer.transform(new DOMSource(record), new StreamResult(out));
      return out.toString().trim();
    }
    catch ( IRResultSetException irse ) {
      throw irse;
    }
    catch ( Exception e ) {
      throw new IRResultSetException("Unable to convert record", e);
    }
  }

  private List query(String sql, String[] params, int columns) throws SearchException {
    List rows = new ArrayList();
    try {
      Connection c = data_source.getConnection();
      try {
        PreparedStatement stmt = c.prepareStatement(sql);
        for ( int i=0; i<params.length; i++ ) {
          stmt.setString(i+1, params[i]);
        }
        ResultSet rs = stmt.executeQuery();
        while ( rs.next() ) {
          String[] row = new String[columns];
          for ( int i=0; i<columns; i++ ) {
            row[i] = rs.getString(i+1);
          }
          rows.add(row);
        }
      }
      finally {
        c.close();
      }
    }
    catch ( SQLException sqle ) {
      throw new SearchException("Problem reading the service directory", sqle);
    }
    return rows;
  }
}
