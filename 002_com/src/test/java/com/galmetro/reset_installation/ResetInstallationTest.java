/*
 * Checks what a reset of the test database leaves, and how the reset installation tool, answered
 * through its dialog, treats an existing database. With OK and false it only restores the schema;
 * with Cancel it changes nothing.
 */
package com.galmetro.reset_installation;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;

import org.junit.Test;

public class ResetInstallationTest {

  @Test
  public void resetLoadsEverySeedRow() throws Exception {
    // A table the seed does not know about must be gone after the reset; an empty result means
    // show tables found none.
    TestDatabase.execute("create table if not exists LEFT_OVER (ID int)");
    TestDatabase.reset();

    assertEquals("", TestDatabase.query("show tables like 'LEFT_OVER'"));
    // user1 holds two role grants, listed in grant order.
    assertEquals("User One,SuperUser;User One,CatalogUser", TestDatabase.query("select p.NAME, g.ROLE_NAME from AUTH_DETAILS a, PARTY p, ROLE_GRANT_PARTY g "
      +"where a.USER_ID = p.ID and g.USERNAME = a.USERNAME and a.USERNAME = 'user1' order by g.ID"));
    // The ITForMe-Category authority has 162 terms, and the one coded 1.1 is Fiction.
    assertEquals("162,Fiction", TestDatabase.query("select count(*), max(case when c.AUTHORITY_CODE = '1.1' then c.NAME end) from CATEGORY c, AUTHORITY a "
      +"where c.AUTHORITY_ID = a.ID and a.NAME = 'ITForMe-Category'"));
    assertEquals("INODE/HYS", TestDatabase.query("select d.CODE from JZ_COLLECTION_DESCRIPTION d, JZ_COLLECTION_INFO_TYPE_POSTING p, JZ_COLLECTION_INFO_TYPE t "
      +"where p.DESCRIPTION_ID = d.ID and p.INFO_TYPE_ID = t.ID and t.INFO_VALUE = 'CitizensInformation'"));
    assertEquals("RESOURCE_TITLE", TestDatabase.query("select INDEX_NAME from information_schema.STATISTICS where TABLE_SCHEMA = 'inode' "
      +"and TABLE_NAME = 'RESOURCE' and INDEX_TYPE = 'FULLTEXT'"));
  }

  @Test
  public void withoutResetOnlyTheSchemaIsUpdated() throws Exception {
    TestDatabase.reset();
    TestDatabase.execute("drop table STATUS_CODE");
    TestDatabase.execute("update ROLE set DESCRIPTION = 'Kept' where NAME = 'AnonymousUser'");

    // OK answers the dialog, and the output must end with finished.
    assertTrue(TestDatabase.runResetInstallation("OK", false).trim().endsWith("finished"));
    // STATUS_CODE is back but empty, so no seed rows were loaded, and the changed ROLE row is
    // kept.
    assertEquals("0", TestDatabase.query("select count(*) from STATUS_CODE"));
    assertEquals("Kept", TestDatabase.query("select DESCRIPTION from ROLE where NAME = 'AnonymousUser'"));
  }

  @Test
  public void cancelLeavesTheDatabaseUntouched() throws Exception {
    TestDatabase.reset();
    TestDatabase.execute("drop table STATUS_CODE");

    // With Cancel, finished never prints, the dropped table stays missing, and the category count
    // is still the seeded 163.
    String output = TestDatabase.runResetInstallation("Cancel", true);
    assertFalse(output.indexOf("finished") >= 0);
    assertEquals("", TestDatabase.query("show tables like 'STATUS_CODE'"));
    assertEquals("163", TestDatabase.query("select count(*) from CATEGORY"));
  }
}
