/*
 * Builds CATEGORY_LINK rows from the dotted hierarchy of category codes. main gets a properties
 * file path from its single argument or a stdin prompt, reads the JDBC settings and prepares four
 * statements. It then links every CATEGORY row to the code formed by dropping its last dotted
 * segment, with BT from child to parent and NT from parent to child. A code with no dot gets an
 * IS-A link to TOP-LEVEL-TERM under authority 1. The statements are static fields shared with
 * ensureLink and getId, so those helpers work only after main has prepared them. Because
 * ensureLink checks before it inserts, rerunning the tool adds no duplicate links.
 */
package com.galmetro.ia.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/**
 *
 *  This class reads the CATEGORY table and builds links between categories based on the
 *  dotted hierarchy of their authority codes.
 *
 */
public class BuildCategoryLinks {


  /**
   * Counts links with the same from, to and relation triple. ensureLink inserts only when the
   * count is 0.
   */
  private static String CHECK_SQL = "Select count(*) from CATEGORY_LINK where FROM_CATEGORY=? and TO_CATEGORY=? and RELATION=?"; 
  private static String LIST_SQL = "Select ID, AUTHORITY_ID, AUTHORITY_CODE, DESCRIPTION from CATEGORY";
  /**
   * A code is looked up within one authority, so the same code under another authority is a
   * different category.
   */
  private static String GET_ID_SQL = "Select ID from CATEGORY where AUTHORITY_CODE=? and AUTHORITY_ID=?";
  private static String CREATE_SQL = "Insert into CATEGORY_LINK(FROM_CATEGORY,TO_CATEGORY,RELATION) values ( ?,?,? )";

  /**
   * All four statements stay null until main prepares them on its connection. Calling ensureLink
   * or getId before that throws NullPointerException.
   */
  private static PreparedStatement check_statement = null;
  private static PreparedStatement list_statement = null;
  private static PreparedStatement get_id_statement = null;
  private static PreparedStatement create_statement = null;

  public static void main(String[] args) {

    String fn = "";

    // One argument is the properties path, no argument prompts for it on stdin, and any other
    // count prints usage and exits with status 1.
    if ( args.length == 1 ) {
      fn = args[0];
    }
    else if ( args.length == 0 ) {
      // Read filename from the command line
      System.out.println("Enter deployment file path: ");

      BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
      try {
        fn = br.readLine();
      }
      catch ( java.io.IOException ioe ) {
        ioe.printStackTrace();
        throw new RuntimeException("Exception building SessionFactory: "+ ioe.getMessage(), ioe);
      }
    }
    else {
      System.err.println("usage: BuildCategoryLinks deployment.properties");
      System.exit(1);
    }

    Connection conn = null;
    try {
      // Load property information from deployment.propertes
      InputStream is = new FileInputStream(fn);
      Properties p = new Properties();
      p.load(is);
      String driver = p.getProperty("com.galmetro.inode.jdbc_driver");
      String url = p.getProperty("com.galmetro.inode.url");
      String user = p.getProperty("com.galmetro.inode.username");
      String pass = p.getProperty("com.galmetro.inode.password");

      System.err.println("create conn to "+url);
      // Loads the configured driver class so it is available to DriverManager before
      // getConnection.
      Class.forName(driver);
      conn = DriverManager.getConnection(url,user,pass);

      check_statement = conn.prepareStatement(CHECK_SQL);
      list_statement = conn.prepareStatement(LIST_SQL);
      get_id_statement = conn.prepareStatement(GET_ID_SQL);
      create_statement = conn.prepareStatement(CREATE_SQL);

      ResultSet rs1 = list_statement.executeQuery();

      while(rs1.next()) {

        long id = rs1.getLong(1);
        long authority_id = rs1.getLong(2);
        String authority_code = rs1.getString(3);
        String description = rs1.getString(4);

        System.err.println("Creating links for ["+authority_id+"] "+authority_code);

        // For example, "1.2.3" has its last dot at index 3, so the parent code is "1.2". A code
        // with no dot gives -1, and a code that starts with its only dot gives 0. Both cases take
        // the top-level branch.
        int last_dot = authority_code.lastIndexOf('.');
        if ( last_dot > 0 ) {
          String parent_category_code = authority_code.substring(0,last_dot);
          System.err.println("creating BT link from "+authority_code+" -> "+parent_category_code);
          System.err.println("creating NT link from "+parent_category_code+" -> "+authority_code);
          // The parent is looked up under the child's authority. If that code is absent, getId
          // returns -1 and neither link is made.
          ensureLink(authority_id, authority_code, authority_id, parent_category_code, "BT", conn);
          // This is the reverse edge, so each parent-child pair ends up with both a BT row and an
          // NT row.
          ensureLink(authority_id, parent_category_code, authority_id, authority_code, "NT", conn);
        }
        else {
          // Link to top root of tree
          ensureLink(authority_id, authority_code, 1L, "TOP-LEVEL-TERM", "IS-A", conn);
        }

      }
 
      rs1.close();

      check_statement.close();
      list_statement.close();
      get_id_statement.close();
      // The finally block closes the connection again, and JDBC treats closing an already closed
      // connection as a no-op.
      conn.close();
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
    }
    catch ( ClassNotFoundException cnfe ) {
      cnfe.printStackTrace();
    }
    catch ( java.io.FileNotFoundException ex ) {
      ex.printStackTrace();
    }
    catch ( java.io.IOException ioe ) {
      ioe.printStackTrace();
    }
    finally {
      // Closing the connection, when an error cut the run short, closes its statements too
      try {
        // Only runs the close when the connection was opened. A failure while closing is ignored.
        if ( conn != null )
          conn.close();
      }
      catch ( SQLException sqle ) {
      }
    }
  }

  /**
   * Resolves both codes to category IDs and then makes sure one (from, to, rel) row exists. An
   * unresolved code yields -1, and then no link is made.
   */
  public static void ensureLink(long from_authority_id, String from_code,
                                long to_authority_id, String to_code,
                                String rel,
                                Connection conn) throws SQLException {

    // Both lookups run before any check, so a missing category on either side is known before the
    // link table is queried.
    long from_id = getId(from_code, from_authority_id, conn);
    long to_id = getId(to_code, to_authority_id, conn);

    System.err.println("ensure ["+from_authority_id+"]:"+from_code+"("+from_id+") "+rel+" ["+to_authority_id+"] "+to_code+" ("+to_id+")");
    if ( ( from_id == -1 ) || ( to_id == -1 ) ) {
      System.err.println(".... no such category, no link");
      return;
    }

    // Parameters are cleared because this statement is shared by every call and still holds the
    // previous triple.
    check_statement.clearParameters();
    check_statement.setLong(1,from_id);
    check_statement.setLong(2,to_id);
    check_statement.setString(3,rel);
    ResultSet rs = check_statement.executeQuery();
    // A count query returns one row, so normally exactly one of create or exists is logged.
    if ( rs.next() ) {
      // Count query returns a single row
      int count = rs.getInt(1);

      if ( count == 0 ) {
        // Insert
        System.err.println(".... create");
        create_statement.clearParameters();
        create_statement.setLong(1, from_id);
        create_statement.setLong(2, to_id);
        create_statement.setString(3, rel);
        int rowcount = create_statement.executeUpdate();
        System.err.println(rowcount+" rows created");
      }
      else {
        System.err.println(".... exists");
      }
    }
    rs.close();
  }

  /**
   * Returns the ID of the first row with this code and authority, or -1 when there is none. If
   * several rows match, the database's row order decides which one is used.
   */
  public static long getId(String code, long authority_id, Connection conn) throws SQLException {
    long result = -1;

    get_id_statement.clearParameters();
    get_id_statement.setString(1,code);
    get_id_statement.setLong(2,authority_id);
    ResultSet rs = get_id_statement.executeQuery();
    if ( rs.next() ) {
      result = rs.getLong(1);
    }
    rs.close();

    return result;
  }
}
