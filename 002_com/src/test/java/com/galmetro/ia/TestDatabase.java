/*
 * Gives tests direct JDBC access to the database that deployment.properties names, and rebuilds
 * that database by running the installer's reset driver in a child JVM. settings feeds connect,
 * which both query and execute use. Each of those opens and closes its own connection per call, so
 * no connection or transaction outlives a call.
 */
package com.galmetro.ia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The database the tests run against: the one deployment.properties names.
 */
public class TestDatabase {

  public static Properties settings() throws Exception {
    Properties p = new Properties();
    // The file is read from the classpath root. When it is missing, the stream is null and load
    // throws.
    InputStream in = TestDatabase.class.getResourceAsStream("/deployment.properties");
    p.load(in);
    in.close();
    return p;
  }

  public static Connection connect() throws Exception {
    Properties p = settings();
    // Loading the driver class by name registers it with DriverManager before the connection is
    // asked for.
    Class.forName(p.getProperty("hibernate.connection.driver_class"));
    return DriverManager.getConnection(p.getProperty("hibernate.connection.url"),
      p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"));
  }

  /**
   * The rows a query returns: rows apart by ";", columns by ",".
   */
  public static String query(String sql) throws Exception {
    Connection c = connect();
    try {
      ResultSet rs = c.createStatement().executeQuery(sql);
      StringBuffer result = new StringBuffer();
      while ( rs.next() ) {
        for ( int i=1; i<=rs.getMetaData().getColumnCount(); i++ ) {
          // The first column of each row after the first is preceded by ";", and each later column
          // by ",". So rows (1,a) and (2,b) give "1,a;2,b", and a SQL NULL is written as "null".
          result.append(i > 1 ? "," : result.length() > 0 ? ";" : "").append(rs.getString(i));
        }
      }
      return result.toString();
    }
    finally {
      c.close();
    }
  }

  public static void execute(String sql) throws Exception {
    Connection c = connect();
    try {
      c.createStatement().execute(sql);
    }
    finally {
      c.close();
    }
  }

  /**
   * Runs ResetInstallation in its own JVM, answering its dialog with the given button, and
   * returns what it printed.
   */
  public static String runResetInstallation(String answer, boolean reset) throws Exception {
    Properties p = settings();
    // The child uses the test JVM's own java binary and classpath. The JDBC URL is fixed to MySQL
    // on localhost, while the user and password come from settings.
    List command = new ArrayList(Arrays.asList(new String[] {
      System.getProperty("java.home")+File.separator+"bin"+File.separator+"java",
      "--add-opens", "java.base/java.lang=ALL-UNNAMED",
      "-cp", System.getProperty("java.class.path"),
      "com.galmetro.reset_installation.ResetInstallationDriver", answer,
      "jdbc:mysql://localhost/", p.getProperty("hibernate.connection.username"), p.getProperty("hibernate.connection.password"),
      "unused", "inode", "DefaultApplicationContext.xml" }));
    if ( reset ) {
      command.add("reset");
    }
    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    InputStream in = process.getInputStream();
    byte[] buffer = new byte[8192];
    // Reading all output before waitFor keeps the child from blocking on a full pipe. The child's
    // error output is merged into this same stream.
    for ( int n; ( n = in.read(buffer) ) > 0; ) {
      out.write(buffer, 0, n);
    }
    if ( process.waitFor() != 0 ) {
      throw new IllegalStateException("ResetInstallation failed:\n"+out);
    }
    return out.toString();
  }

  /**
   * A freshly reset database holding the installer's seed rows.
   */
  public static void reset() throws Exception {
    String output = runResetInstallation("OK", true);
    // The trimmed output must end with "finished" and must contain no "Exception" anywhere. A zero
    // exit code alone is not enough to pass.
    if ( !output.trim().endsWith("finished") || output.indexOf("Exception") >= 0 ) {
      throw new IllegalStateException("Reset went wrong:\n"+output);
    }
  }
}
