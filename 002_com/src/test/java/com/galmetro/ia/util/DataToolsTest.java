/*
 * Runs the command-line data tools against the test database and checks the rows they leave
 * behind. Import tests write their text to a temporary file and run the import utility with a
 * processor class from this package. The other tools take the deployment settings file or the
 * default application context. The database is reset once and all the tests share it, so queries
 * filter out rows that other tests add, such as places 900 to 902 and postcode S1.
 */
package com.galmetro.ia.util;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.agent.AgentMain;
import com.galmetro.ia.oai.OAIHelper;
import com.galmetro.ia.spatial.util.GridConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DataToolsTest {

  private static final String CONTEXT = "DefaultApplicationContext.xml";
  /**
   * Path of deployment.properties found on the test class path; BuildCategoryLinks,
   * BuildSpatialBoundaries and AgentMain take it as their argument.
   */
  private static String settings;

  @BeforeClass
  public static void seed() throws Exception {
    TestDatabase.reset();
    settings = new File(DataToolsTest.class.getResource("/deployment.properties").toURI()).getPath();
  }

  private static File file(String name, String text) throws Exception {
    // The processor name is the prefix of the file name; the file is deleted when the JVM exits.
    File f = File.createTempFile("tools-"+name, ".txt");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(text);
    w.close();
    return f;
  }

  private static void importFile(String processor, String text) throws Exception {
    // The utility takes the input file, the full processor class name and the application context.
    DataImportUtility.main(new String[] { file(processor, text).getPath(), "com.galmetro.ia.util."+processor, CONTEXT });
  }

  @Test
  public void directoryEntriesAreImportedOnceWithTheirAvailability() throws Exception {
    String row = "\"Directory\",\"i1\",\"Central Library\",\"Public\",\"Surrey Street\",\"Sheffield\",\"South Yorkshire\",\"S1 1XZ\","
      +"\"England\",\"0114 273 4711\",\"\",\"library@example.org\",\"http://example.org/library\",\"D1\",\"Sheffield\",\"NB-1\","
      +"\"Yorkshire\",\"U1\",\"Library\",\"Active\"\n";
    importFile("DirectoryEntryImportProcessor", row);
    // Importing the same row twice must still give one directory entry.
    importFile("DirectoryEntryImportProcessor", row);
    // TestDatabase.query joins columns with commas and rows with semicolons, so a second entry
    // would show as a second part after a semicolon.
    assertEquals("Central Library,http://example.org/library,Yorkshire", TestDatabase.query(
      "select TITLE, URL, ADMINISTRATIVE_AREA from RESOURCE where RESOURCE_TYPE = 'DirectoryEntry'"));
    // The delivery point's place name is the postcode in lower case.
    assertEquals("library@example.org,South Yorkshire,England,s1 1xz", TestDatabase.query("select a.CONTACT_EMAIL, a.ADDRESS_COUNTY, "
      +"a.ADDRESS_COUNTRY, p.N_PLACE_NAME from AVAILABILITY a, KIIE_PLACE p where a.DELIVERY_POINT_ID = p.ID"));

    // A row that the database cannot store (a character beyond its utf8) is dropped; the rows after it still come in
    importFile("DirectoryEntryImportProcessor", row.replace("NB-1", "NB-2").replace("Central", "Music \uD834\uDD1E")
      +row.replace("NB-1", "NB-3").replace("Central", "Mobile"));
    assertTrue(TestDatabase.query("select TITLE from RESOURCE where RESOURCE_TYPE = 'DirectoryEntry'").indexOf("Mobile Library") >= 0);

    // An unquoted address is one value, and a last row without a line end is imported too
    importFile("DirectoryEntryImportProcessor", row.replace("NB-1", "NB-4").replace("\"http://example.org/library\"", "http://example.org/van")
      .replace("\"library@example.org\"", "van@example.org").trim());
    assertEquals("http://example.org/van,Yorkshire", TestDatabase.query("select URL, ADMINISTRATIVE_AREA from RESOURCE where IDENTITY_STRING = 'NB-4'"));
  }

  @Test
  public void postcodesLocalitiesAndThoroughfaresBecomePlaces() throws Exception {
    // Running the import twice checks that each postcode still ends up with one geometry.
    for ( int i=0; i<2; i++ ) {
      // Each row gives outcode, incode, a grid reference and the two coordinates that become the
      // point; the second row's outcode S 2 is stored as S2.
      importFile("GISEnhancedDataProcessor", "\"S11\",\"7GD\",\"SK 3352 8590\",433520,385900\n\"S 2\",\"4AB\",\"SK 35 86\",435000,386000\n");
    }
    assertEquals("POINT(433520 385900);POINT(435000 386000)", TestDatabase.query("select AsText(g.PL_GEOMETRY) from PLACE_GEOMETRY g, KIIE_PLACE p "
      +"where g.PLACE_ID = p.ID and p.POSTCODE_INCODE in ('7GD', '4AB') order by p.ID"));
    // Locality 101 appears twice, and the first name, Ecclesall, is the one kept.
    importFile("LocalityImportProcessor", "101,\"Ecclesall\"\n101,\"Ecclesall again\"\n");
    importFile("ThoroughfareImportProcessor", "201,\"Ecclesall Road\"\n");
    // Here postcodes have type 2, localities 3 and thoroughfares 5; coalesce picks whichever key
    // and name columns each type fills.
    assertEquals("2,S11,7GD;2,S2,4AB;3,101,Ecclesall;5,201,Ecclesall Road", TestDatabase.query(
      "select PLACE_TYPE, coalesce(POSTCODE_OUTCODE, PAF_KEY), coalesce(POSTCODE_INCODE, LOCALITY_NAME, THOROUGHFARE_NAME) "
      +"from KIIE_PLACE where PLACE_TYPE in (2, 3, 5) and ID not in (900, 901, 902) and coalesce(POSTCODE_OUTCODE, '') <> 'S1' order by PLACE_TYPE, ID"));
  }

  @Test
  public void gridReferencesGiveTheCornerAndSizeOfTheirSquare() {
    // The result is the square's corner and its size. SK's corner is 400000, 300000 with size
    // 100000, and two digits each step by 1000: 400000 + 35 × 1000 = 435000 and 300000 + 86 × 1000
    // = 386000. Five digits each step by 1, and one digit each by 10000.
    assertArrayEquals(new double[] { 435000, 386000, 1000 }, GridConverter.GridToOriginNE("SK 35 86"), 0);
    assertArrayEquals(new double[] { 651409, 313177, 1 }, GridConverter.GridToOriginNE("tg5140913177"), 0);
    assertArrayEquals(new double[] { 400000, 300000, 100000 }, GridConverter.GridToOriginNE("SK"), 0);
    assertArrayEquals(new double[] { 200000, 700000, 10000 }, GridConverter.GridToOriginNE("NN 0 0"), 0);
    // A postcode, unequal digit counts or an unknown letter pair all give null.
    assertNull(GridConverter.GridToOriginNE("S11 7GD"));
    assertNull(GridConverter.GridToOriginNE("SK 351 86"));
    assertNull(GridConverter.GridToOriginNE("IK 35 86"));
  }

  @Test
  public void dottedCodesAreLinkedToTheirParentsOnce() throws Exception {
    // A code whose parent is not there gets no link
    TestDatabase.execute("insert into CATEGORY (AUTHORITY_ID, AUTHORITY_CODE, NAME) values (100, '99.1', 'Orphan')");
    // The tool is run twice, and the link count must not change.
    BuildCategoryLinks.main(new String[] { settings });
    assertEquals("0", TestDatabase.query("select count(*) from CATEGORY_LINK where -1 in (FROM_CATEGORY, TO_CATEGORY)"));
    String links = TestDatabase.query("select count(*) from CATEGORY_LINK");
    BuildCategoryLinks.main(new String[] { settings });
    assertEquals(links, TestDatabase.query("select count(*) from CATEGORY_LINK"));
    // A code's parent comes from dropping its last dotted part, so 1.1.1 goes up to 1.1 and 1.1
    // goes up to 1. Each pair is linked both ways, BT upward and NT downward, and the top code 1
    // gets IS-A to TOP-LEVEL-TERM.
    assertEquals("1,IS-A,TOP-LEVEL-TERM;1,NT,1.1;1.1,BT,1;1.1,NT,1.1.1;1.1.1,BT,1.1", TestDatabase.query(
      "select f.AUTHORITY_CODE, l.RELATION, t.AUTHORITY_CODE from CATEGORY_LINK l, CATEGORY f, CATEGORY t where l.FROM_CATEGORY = f.ID "
      +"and l.TO_CATEGORY = t.ID and (f.AUTHORITY_CODE in ('1', '1.1', '1.1.1') and t.AUTHORITY_CODE in ('TOP-LEVEL-TERM', '1', '1.1', '1.1.1')) "
      +"order by f.AUTHORITY_CODE, l.RELATION, t.AUTHORITY_CODE"));
  }

  @Test
  public void placesGrowToCoverTheirPostcodes() throws Exception {
    // A type 4 town with two postcodes pointing at it, one a point and one a square.
    TestDatabase.execute("insert into KIIE_PLACE (ID, PLACE_TYPE, N_PLACE_NAME, TOWN_NAME) values (900, 4, 'testtown', 'Testtown')");
    TestDatabase.execute("insert into KIIE_PLACE (ID, PLACE_TYPE, N_PLACE_NAME, POST_TOWN_FK) values (901, 2, 'tt1 1aa', 900), (902, 2, 'tt1 2bb', 900)");
    TestDatabase.execute("insert into PLACE_GEOMETRY (PLACE_ID, PL_GEOMETRY) values (901, GeomFromText('POINT(0 0)')), "
      +"(902, GeomFromText('POLYGON((10 0, 12 0, 12 2, 10 2, 10 0))'))");
    BuildSpatialBoundaries.main(new String[] { settings });
    // The expected outline is the convex hull of point (0,0) and the square from 10 to 12. The
    // corner (10,0) lies on the edge from (0,0) to (12,0), so four corners remain.
    assertEquals("POLYGON((0 0,10 2,12 2,12 0,0 0))", TestDatabase.query("select AsText(PL_GEOMETRY) from PLACE_GEOMETRY where PLACE_ID = 900"));
  }

  @Test
  public void exportedResourcesImportBackAndCollectionsAreDeleted() throws Exception {
    TestDatabase.execute("insert into COLLECTION (ID, NAME) values (50, 'Exported')");
    // The title and description hold & and <, which must survive the XML export and import.
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, DESCRIPTION, URL, COLLECTION_ID) values "
      +"('Generic', 'Pool & snooker', 'Tables < 12 ft', 'http://example.org/pool', 50)");
    TestDatabase.execute("insert into CATEGORY_POSTING (POSTING_TYPE_ID, RESOURCE_ID, CATEGORY_ID) "
      +"select 1, ID, 44 from RESOURCE where URL = 'http://example.org/pool'");
    // A new directory for each run, named by the nano time.
    File dir = new File(System.getProperty("java.io.tmpdir"), "export-"+System.nanoTime());
    dir.mkdirs();
    // From the prefix res, the export's first file is res_0.xml.
    ResourceExport.main(new String[] { dir.getPath()+"/res", "Exported", CONTEXT });
    // A missing input file comes first; the import must still load the file after it into
    // collection Imported.
    XMLResourceImport.main(new String[] { "Imported", CONTEXT, dir.getPath()+"/missing.xml", dir.getPath()+"/res_0.xml" });
    // The posting to category 44 comes back under ITForMe-Category with code 3.6.
    assertEquals("Pool & snooker,Tables < 12 ft,ITForMe-Category,3.6", TestDatabase.query("select r.TITLE, r.DESCRIPTION, a.NAME, c.AUTHORITY_CODE "
      +"from RESOURCE r, COLLECTION col, CATEGORY_POSTING p, CATEGORY c, AUTHORITY a where r.COLLECTION_ID = col.ID and col.NAME = 'Imported' "
      +"and p.RESOURCE_ID = r.ID and p.CATEGORY_ID = c.ID and c.AUTHORITY_ID = a.ID"));

    String imported = TestDatabase.query("select ID from COLLECTION where NAME = 'Imported'");
    // The utility takes the context, the collection id and its name. Afterwards no resource is
    // left, and one OAI item has a delete timestamp.
    CollectionDeleteUtility.main(new String[] { CONTEXT, imported, "Imported" });
    assertEquals("0", TestDatabase.query("select count(*) from RESOURCE where COLLECTION_ID = "+imported));
    assertEquals("1", TestDatabase.query("select count(*) from OAI_ITEM where ITEM_STATUS = 1 and DELETE_TIMESTAMP is not null"));
  }

  @Test
  public void agentsAreStampedAndTheChannelFetchIsPrinted() throws Exception {
    // No agent has run yet; one run of AgentMain stamps exactly one.
    assertEquals("0", TestDatabase.query("select count(*) from AGENT where LAST_RUN is not null"));
    AgentMain.main(new String[] { settings });
    assertEquals("1", TestDatabase.query("select count(*) from AGENT where LAST_RUN is not null"));

    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setErr(new PrintStream(printed, true));
    try {
      // OAIHelper's printing on System.err is captured and then restored in finally; all it prints
      // here is a null resumption token.
      OAIHelper.main(new String[0]);
    }
    finally {
      System.setErr(err);
    }
    assertEquals("ResumptionToken: null", printed.toString().trim());
  }
}
