/*
 * Recreates an empty inode database and runs both schema tools on it. The first creates the
 * tables. The second, run after a row is added and a table dropped, must restore the dropped table
 * and keep the other tables and rows.
 */
package com.galmetro.ia.util;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

public class UpdateSchemaTest {

  /**
   * Both tools take the application context file as their only argument.
   */
  private static String[] CONTEXT = { "DefaultApplicationContext.xml" };

  /**
   * Reads the first column of the first row; every query here is a count, which gives exactly one
   * row.
   */
  private static int count(Connection c, String sql) throws Exception {
    ResultSet rs = c.createStatement().executeQuery(sql);
    rs.next();
    return rs.getInt(1);
  }

  private static int tables(Connection c) throws Exception {
    return count(c, "select count(*) from information_schema.TABLES where TABLE_SCHEMA = 'inode'");
  }

  @Test
  public void bothToolsCreateTheTablesAndKeepWhatIsThere() throws Exception {
    Connection c = TestDatabase.connect();
    try {
      c.createStatement().execute("drop database inode");
      c.createStatement().execute("create database inode default character set utf8");
      c.createStatement().execute("use inode");

      UpdateSchema.main(CONTEXT);
      int created = tables(c);
      // More than 60 tables counts as a created schema.
      assertTrue(created > 60);
      c.createStatement().execute("insert into AUTHORITY values (7, 'Kept', 'Kept')");
      c.createStatement().execute("drop table ROLE");

      com.galmetro.reset_installation.UpdateSchema.main(CONTEXT);
      assertEquals(created, tables(c));
      assertEquals(1, count(c, "select count(*) from AUTHORITY where NAME = 'Kept'"));
      // ROLE is back with its two columns.
      assertEquals(2, count(c, "select count(*) from information_schema.COLUMNS where TABLE_SCHEMA = 'inode' and TABLE_NAME = 'ROLE'"));
    }
    finally {
      c.close();
    }
  }
}
