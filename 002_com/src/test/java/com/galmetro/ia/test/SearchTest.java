/*
 * Runs searches against a server started as a separate process, through the search service a
 * client gets from an RMI client factory bean. Class setup resets the test database, starts the
 * server, waits for its startup line and fetches the session factory the tests share. Teardown
 * sends the shutdown command and waits for the process to exit. Tests run in name order, so the
 * client test runs first against an empty collection. The other tests add the directory entries
 * themselves, and a guard makes that insert happen only once.
 */
package com.galmetro.ia.test;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.TestServer;
import com.galmetro.ia.gazeteer.GazeteerImpl;
import com.galmetro.ia.service.ShutdownCMD;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.dallanex.search.SearchSessionFactory;
import org.dallanex.search.StatelessSearchResultsPageDTO;
import org.dallanex.search.util.QueryModel.InvalidQueryException;
import org.dallanex.search.util.QueryModel.Internal.InternalModelRootNode;
import org.dallanex.search.util.QueryModel.Internal.TemplateBasedQueryFactory;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixQueryVisitor;
import org.dallanex.search.util.QueryModel.PrefixString.PrefixString;
import org.dallanex.search.util.RecordModel.ArchetypeRecordFormatSpecification;
import org.dallanex.search.util.RecordModel.ExplicitRecordFormatSpecification;
import org.dallanex.service.RMIClientFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Searches through the server's search service, as its clients make them. The client's first
 * search runs before any resource is added.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchTest {

  /**
   * Started once for the whole class; stopServer waits on its process.
   */
  private static TestServer server;
  /**
   * Remote session factory looked up once from the client context; page and the paging test search
   * through it.
   */
  private static SearchSessionFactory search;

  @BeforeClass
  public static void startServer() throws Exception {
    TestDatabase.reset();
    server = new TestServer("ServerApplicationContext.xml");
    // Waits up to 60000 ms for the startup line; on a timeout the assertion message is everything
    // the server printed, so the failure shows why it did not start.
    assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("ClientApplicationContext.xml");
    // The bean is a client factory, and getInstance gives the remote service that is cast to the
    // session factory.
    search = (SearchSessionFactory) ((RMIClientFactory) ctx.getBean("SearchService")).getInstance();
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Stops the server through the same client context, then waits, so the class only ends once
    // the server process has exited.
    ShutdownCMD.main(new String[] { "ClientApplicationContext.xml" });
    server.process.waitFor();
  }

  /** Resources of collection SHYS, each at a postcode (a point) and posted to a category. */
  private static void addDirectoryEntries() throws Exception {
    // Any test may call this, but only the first call inserts, because later calls count one SHYS
    // collection and return.
    if ( !"0".equals(TestDatabase.query("select count(*) from COLLECTION where NAME = 'SHYS'")) ) {
      return;
    }
    TestDatabase.execute("insert into COLLECTION (ID, NAME) values (70, 'SHYS')");
    // Place names are stored in lower case, which the gazetteer test relies on when it asks for "
    // S11 7GD " and "s11 7gd".
    TestDatabase.execute("insert into KIIE_PLACE (ID, PLACE_TYPE, N_PLACE_NAME, POSTCODE_OUTCODE, POSTCODE_INCODE) values "
      +"(801, 2, 's11 7gd', 'S11', '7GD'), (802, 2, 'ls1 6hd', 'LS1', '6HD')");
    // Place 801's point is the one the gazetteer test expects back, and the centre of its 100-unit
    // square.
    TestDatabase.execute("insert into PLACE_GEOMETRY (PLACE_ID, PL_GEOMETRY) values (801, GeomFromText('POINT(433520 385900)')), "
      +"(802, GeomFromText('POINT(430000 433000)'))");
    // Health appears in the titles of 901 and 902, and Ecclesall in 901 and 903, which gives the
    // counts expected in anAndFindsOnlyWhatMatchesBothTerms.
    TestDatabase.execute("insert into RESOURCE (ID, RESOURCE_TYPE, TITLE, URL, COLLECTION_ID) values "
      +"(901, 'DirectoryEntry', 'Health Centre Ecclesall', 'http://example.org/gp', 70), "
      +"(902, 'DirectoryEntry', 'Health Walks Leeds', 'http://example.org/walks', 70), "
      +"(903, 'DirectoryEntry', 'Ecclesall Bowls', 'http://example.org/bowls', 70)");
    // Each resource's place is both its delivery point and its area served; 901 and 903 share S11
    // 7GD.
    TestDatabase.execute("insert into AVAILABILITY (RESOURCE_ID, IDX, DELIVERY_POINT_ID, AREA_SERVED_ID) values "
      +"(901, 0, 801, 801), (902, 0, 802, 802), (903, 0, 801, 801)");
    // Only 903 gets a category posting.
    TestDatabase.execute("insert into CATEGORY_POSTING (POSTING_TYPE_ID, RESOURCE_ID, CATEGORY_ID) values (1, 903, 110)");
  }

  private static String standAloneSearch() throws Exception {
    PrintStream err = System.err;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The client's results are read from what it prints on System.err; autoflush on the capturing
    // stream leaves nothing buffered when the bytes are read.
    System.setErr(new PrintStream(printed, true));
    try {
      StandAloneSearchClient.main(new String[] { "ClientApplicationContext.xml" });
    }
    finally {
      // Restores the real stream even when the client throws, so later output is not swallowed.
      System.setErr(err);
    }
    return printed.toString();
  }

  @Test
  public void aClientPrintsTheResourcesThatMatchOrNoHits() throws Exception {
    String output = standAloneSearch();
    // Before any entry exists the client's search must print No hits.
    assertTrue(output, output.indexOf("No hits") >= 0);

    addDirectoryEntries();
    output = standAloneSearch();
    // After the insert the same client search finds exactly one hit, the Ecclesall health centre,
    // printed as a link followed by its collection.
    assertTrue(output, output.indexOf("hitcount=1") >= 0);
    assertTrue(output, output.indexOf("<a href=\"http://example.org/gp\">Health Centre Ecclesall</a> <span class=\"collection\">(SHYS)</span>") >= 0);
  }

  /**
   * first is the record number the page starts at, and the page size is fixed at 10. A null result
   * set id starts a new search, and the query also goes in the properties under query.
   */
  private static StatelessSearchResultsPageDTO page(String pqf, String landscape, int first, String display) throws Exception {
    Map properties = new HashMap();
    properties.put("query", pqf);
    return search.getResultsPageFor(null, "pqf", pqf, landscape, first, 10, new ArchetypeRecordFormatSpecification("F"),
                                    new ExplicitRecordFormatSpecification(display), properties);
  }

  @Test
  public void anAndFindsOnlyWhatMatchesBothTerms() throws Exception {
    addDirectoryEntries();
    // Single terms: each word appears in two of the three titles.
    assertEquals(2, page("@attr 1=4 Health", "CitizensInformation", 1, "text:html:B").getHitCount());
    assertEquals(2, page("@attr 1=4 Ecclesall", "CitizensInformation", 1, "text:html:B").getHitCount());
    // Only 901 has both words, so the and leaves one hit, and its F display starts with the record
    // div and the title heading.
    StatelessSearchResultsPageDTO both = page("@attrset bib-1 @and @attr 1=4 Health @attr 1=4 Ecclesall", "CitizensInformation", 1, "text:html:F");
    assertEquals(1, both.getHitCount());
    assertTrue(both.getRecords()[0].toString(), both.getRecords()[0].toString().startsWith("<div class=\"record\">\n<h3>Health Centre Ecclesall</h3>"));
    // The not branch asks for Walks without Leeds. That matches nothing, because the only Walks
    // title also contains Leeds, so the one hit comes from the Bowls term.
    assertEquals(1, page("@or @attr 1=21 Bowls @not @attr 1=4 Walks @attr 1=4 Leeds", "CitizensInformation", 1, "text:html:B").getHitCount());
  }

  @Test
  public void aPagePastTheEndIsEmptyAndRemoteCollectionsAreReportedFailed() throws Exception {
    addDirectoryEntries();
    StatelessSearchResultsPageDTO first = page("Ecclesall", "CitizensInformation", 1, "text:html:B");
    // Ecclesall has two hits, so the first page of 10 holds both.
    assertEquals(2, first.getRecords().length);
    // Reuses the result set by its id, with no query; starting at record 11 is past the two hits,
    // so the page comes back empty rather than failing.
    assertEquals(0, search.getResultsPageFor(first.getResultSetId(), "pqf", null, null, 11, 10, new ArchetypeRecordFormatSpecification("F"),
                                             new ExplicitRecordFormatSpecification("text:html:B"), null).getRecords().length);

    // With the Default landscape, collection LC/BOOKS is reported in the failures list while the
    // hit count still comes to 2.
    StatelessSearchResultsPageDTO mixed = page("Ecclesall", "Default", 1, "text:html:B");
    assertEquals(Collections.singletonList("LC/BOOKS"), mixed.getFailures());
    assertEquals(2, mixed.getHitCount());
  }

  @Test(expected = InvalidQueryException.class)
  public void aMalformedQueryIsInvalid() throws Exception {
    // An and with a single operand cannot be parsed, so the search throws.
    page("@and @attr 1=4 Health", "CitizensInformation", 1, "text:html:B");
  }

  @Test
  public void queriesReadBackAsTheyWereWrittenAndEmptyFieldsAreDropped() throws Exception {
    String pqf = "@attrset bib-1 @and @attr 1=1016 HEALTH @attr 1=2061 \"S11 7GD\"";
    // Parsing into the internal model and writing it back must give the same PQF, attribute set
    // and quoted term included.
    assertEquals(pqf, PrefixQueryVisitor.toPQF(new PrefixString(pqf).toInternalQueryModel(null)));

    // Each $ name is filled from the form map entry with the same key.
    InternalModelRootNode template = new InternalModelRootNode("@and @attr 1=4 $query.title @or @attr 1=21 $query.subject @attr 1=1016 $query.any");
    Map form = new HashMap();
    form.put("query.title", new String[] { "Bowls" });
    // A blank value counts as empty, so its term is dropped.
    form.put("query.subject", new String[] { " " });
    form.put("query.any", new String[] { "Sheffield" });
    // With the subject gone, the or keeps only the any term, so the and has two children with
    // terms: Bowls and Sheffield.
    InternalModelRootNode filled = TemplateBasedQueryFactory.visit(template, form);
    assertEquals(2, filled.countChildrenWithTerms());
    // The written query gains the bib-1 attribute set even though the template names none.
    assertEquals("@attrset bib-1 @and @attr 1=4 Bowls @attr 1=1016 Sheffield", PrefixQueryVisitor.toPQF(filled));
    // With an empty form every field is dropped and no term remains.
    assertEquals(0, TemplateBasedQueryFactory.visit(template, new HashMap()).countChildrenWithTerms());
  }

  @Test
  public void theGazeteerGivesAPlaceAndTheSquareAroundIt() throws Exception {
    addDirectoryEntries();
    // The gazetteer reads the database through the default application context, which is closed in
    // finally.
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("DefaultApplicationContext.xml");
    try {
      GazeteerImpl gazeteer = new GazeteerImpl();
      gazeteer.setApplicationContext(ctx);
      // Surrounding spaces and case do not matter; the place added by addDirectoryEntries comes
      // back as its point.
      assertEquals("POINT(433520 385900)", gazeteer.lookupWKTForPlaceName(" S11 7GD "));
      // A distance of 100 gives the square around the point: 433520 ± 100 gives x from 433420 to
      // 433620, and 385900 ± 100 gives y from 385800 to 386000, written as a closed ring.
      assertEquals("POLYGON((433420 385800,433420 386000,433620 386000,433620 385800,433420 385800))",
                   gazeteer.lookupWKTForNearPlaceName("s11 7gd", 100));
      // An unknown name gives null, not an exception.
      assertNull(gazeteer.lookupWKTForNearPlaceName("Nowhere", 100));
    }
    finally {
      ctx.close();
    }
  }
}
