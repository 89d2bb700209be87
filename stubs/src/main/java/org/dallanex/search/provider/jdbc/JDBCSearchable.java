/*
 * Stand-in for the maker's search engine, which no registry serves: a repository held in this
 * product's own database. Its settings name the data source (datasourceName) and the
 * query-to-SQL configuration (accessPathsConfigName) as beans of the context.
 */
package org.dallanex.search.provider.jdbc;

import com.galmetro.sql.qm_to_sql.QMToSQLDatabaseConfig;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import org.dallanex.search.SearchException;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.springframework.context.ApplicationContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDBCSearchable {

  /** The format of the records this repository gives. */
  public static final String RECORD_SPEC = "xml:Resource:F";

  private static final String RECORD_SQL = "select r.TITLE, r.DESCRIPTION, r.URL, c.NAME from RESOURCE r left join COLLECTION c on c.ID = r.COLLECTION_ID where r.ID = ?";
  private static final String SUBJECTS_SQL = "select a.NAME, cat.AUTHORITY_CODE from CATEGORY_POSTING p, CATEGORY cat, AUTHORITY a "
    +"where p.RESOURCE_ID = ? and p.CATEGORY_ID = cat.ID and cat.AUTHORITY_ID = a.ID order by p.ID";

  private DataSource data_source;
  private QMToSQLDatabaseConfig config;

  public JDBCSearchable(Map preferences, ApplicationContext ctx) {
    data_source = (DataSource) ctx.getBean((String) preferences.get("datasourceName"));
    config = (QMToSQLDatabaseConfig) ctx.getBean((String) preferences.get("accessPathsConfigName"));
  }

  /**
   * The ids of the resources of the database (a collection instance's local id) that match.
   */
  public List search(String database, InternalModelRootNode query) throws SearchException {
    List params = new ArrayList();
    String sql = config.toSQL(database, query, params);
    List result = new ArrayList();
    try {
      Connection c = data_source.getConnection();
      try {
        PreparedStatement stmt = c.prepareStatement(sql);
        for ( int i=0; i<params.size(); i++ ) {
          stmt.setString(i+1, (String) params.get(i));
        }
        ResultSet rs = stmt.executeQuery();
        while ( rs.next() ) {
          result.add(new Long(rs.getLong(1)));
        }
      }
      finally {
        c.close();
      }
    }
    catch ( SQLException sqle ) {
      throw new SearchException("Problem searching "+database, sqle);
    }
    return result;
  }

  /**
   * One resource as an xml:Resource:F record: its title, description, URL, collection and
   * subjects.
   */
  public Document getRecord(long id) throws SearchException {
    try {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element record = doc.createElement("Resource");
      record.setAttribute("id", ""+id);
      doc.appendChild(record);
      Connection c = data_source.getConnection();
      try {
        PreparedStatement stmt = c.prepareStatement(RECORD_SQL);
        stmt.setLong(1, id);
        ResultSet rs = stmt.executeQuery();
        if ( rs.next() ) {
          String[] names = { "title", "description", "url", "collection" };
          for ( int i=0; i<names.length; i++ ) {
            if ( rs.getString(i+1) != null ) {
              record.appendChild(doc.createElement(names[i])).appendChild(doc.createTextNode(rs.getString(i+1)));
            }
          }
        }
        stmt = c.prepareStatement(SUBJECTS_SQL);
        stmt.setLong(1, id);
        rs = stmt.executeQuery();
        while ( rs.next() ) {
          Element subject = doc.createElement("subject");
          subject.setAttribute("authority", rs.getString(1));
          subject.appendChild(doc.createTextNode(rs.getString(2)));
          record.appendChild(subject);
        }
      }
      finally {
        c.close();
      }
      return doc;
    }
    catch ( Exception e ) {
      throw new SearchException("Problem reading resource "+id, e);
    }
  }
}
