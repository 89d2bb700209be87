/*
 * Integration tests that drive the administrator's pages over HTTP with WebClient, each test
 * signed in as the administrator. Results are checked both in the returned HTML and in database
 * rows read through TestDatabase. TestDatabase.query returns "" when no row matches. Most tests
 * set up their data with direct SQL first. The crawl test also starts a server process through
 * TestServer and a small local web site for it to crawl, and stops both in a finally block.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.TestServer;
import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.service.ShutdownCMD;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

/**
 * The administrator's pages: users, collections, harvest tasks and search repositories.
 */
public class AdministrationIT {

  /**
   * Each call builds a new browser with its own signed-in session, so the tests do not share state
   * through cookies.
   */
  private static WebClient administrator() throws Exception {
    WebClient browser = new WebClient();
    browser.signIn("/admin/home.do", "user1", "password");
    return browser;
  }

  @Test
  public void eachPageHasItsTrailAndTheFormsOfItsJobs() throws Exception {
    WebClient browser = administrator();
    // Each row holds three entries: the page to fetch, the text that must end its trail (the
    // page's own crumb), and an action path the page must link to.
    String[][] pages = {
      { "/admin/manageUsers.do", "Manage Users</a>", "/admin/updateStatus.do" },
      { "/admin/manageCollections.do", "Manage Collections</a>", "/admin/deleteCollection.do" },
      { "/admin/manageOAIFeeds.do", "Manage OAI Feeds</a>", "/admin/addHarvestInstruction.do" },
      { "/admin/manageResources.do", "Search Local Repository</a>", "/catalog/localSearch.do" },
      { "/admin/manageSearch.do", "Configure Searchable Repositories</a>", "/admin/manageZ3950.do" },
      { "/admin/manageZ3950.do", "Configure Z39.50 Target Details</a>", "/admin/populateRepository.do" },
      { "/admin/manageZ3950Repositories.do", "Configure Z39.50 Repositories</a>", "/admin/manageZ3950.do" },
      { "/admin/home.do", "System Administration</a>", "/admin/manageOAIFeeds.do" } };
    for ( int i=0; i<pages.length; i++ ) {
      String page = browser.get(pages[i][0]);
      // Cuts the trail from its opening div up to the first closing div after it.
      String trail = page.substring(page.indexOf("<div id=\"trail\">"), page.indexOf("</div>", page.indexOf("<div id=\"trail\">")));
      // The trailing newline makes the check succeed only when this page's crumb is the last one
      // in the trail.
      assertTrue(trail, trail.endsWith(pages[i][1]+"\n"));
      // The action path must appear quoted and prefixed with the context path. A match at index 0
      // does not count, because the page cannot begin with it.
      assertTrue(pages[i][0], page.indexOf("\"/it4me"+pages[i][2]+"\"") > 0);
    }
    // Visiting a Z39.50 page first shows that the index page's trail does not carry that entry
    // over.
    browser.get("/admin/manageZ3950.do");
    String trail = browser.get("/admin/index.do");
    trail = trail.substring(trail.indexOf("<div id=\"trail\">"), trail.indexOf("</div>", trail.indexOf("<div id=\"trail\">")));
    assertEquals(-1, trail.indexOf("Z39.50"));
  }

  @Test
  public void usersAreMadeInactiveAndActiveAgain() throws Exception {
    // The user registers in a separate browser, so the administrator's session stays untouched.
    new WebClient().registerAndSignIn("jules");
    WebClient browser = administrator();
    String page = browser.post("/admin/updateStatus.do", "username", "jules", "status", "inactive");
    assertTrue(page.indexOf("<tr><td>jules</td><td>inactive</td></tr>") > 0);
    // The ACTIVE column reads 0 after the change to inactive, and 1 again after the change back.
    assertEquals("0", TestDatabase.query("select ACTIVE from PARTY where NAME = 'jules'"));
    browser.post("/admin/updateStatus.do", "username", "jules", "status", "active");
    assertEquals("1", TestDatabase.query("select ACTIVE from PARTY where NAME = 'jules'"));
  }

  @Test
  public void thePropertiesAndThePlacesReportAreShown() throws Exception {
    WebClient browser = administrator();
    assertTrue(browser.get("/admin/systemProperties.do").indexOf("<td>hibernate.connection.url</td>") > 0);
    // The report must list the place's N_PLACE_NAME value, the lower-case form, not its display
    // NAME.
    TestDatabase.execute("insert into KIIE_PLACE (PLACE_TYPE, N_PLACE_NAME, NAME) values (1, 'matlock bath', 'Matlock Bath')");
    assertTrue(browser.get("/admin/report.do?repid=MissingSpatialDescriptors").indexOf("<li>matlock bath</li>") > 0);
  }

  @Test
  public void collectionsAreAnalysedEmptiedAndDeleted() throws Exception {
    WebClient browser = administrator();
    TestDatabase.execute("insert into COLLECTION (NAME) values ('Leaflets')");
    String id = TestDatabase.query("select ID from COLLECTION where NAME = 'Leaflets'");
    // Two resources go into the collection, only one of them with a URL. That gives a resource
    // count of 2 and records_with_resource of 1 in the statistics.
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, URL, COLLECTION_ID) values "
      +"('Generic', 'Bus times', 'http://example.org/bus', "+id+"), ('Generic', 'Bin days', null, "+id+")");

    String page = browser.post("/admin/analyseCollection.do", "collection_id", id);
    assertTrue(page.indexOf("<li id=\"current\"><b>Statistics</b></li>") > 0);
    assertTrue(page.indexOf("<span id=\"resources\">2</span>") > 0);
    assertTrue(page, page.indexOf("<td>records_with_resource</td><td>1</td>") > 0);

    // Deletion is refused while the collection still holds resources, and it also fails for an
    // empty id.
    page = browser.post("/admin/deleteCollection.do", "collection_id", id);
    assertTrue(page.indexOf("Deletion Failed - collection has resources!") > 0);
    assertTrue(browser.post("/admin/deleteCollection.do", "collection_id", "").indexOf("Deletion Failed - ") > 0);
    page = browser.post("/admin/deleteResources.do", "collection_id", id);
    assertTrue(page.indexOf("Resource Deletion Requested") > 0);
    // After deleteResources, no resource of the collection is left. Only then does the collection
    // itself delete, with "Done".
    assertEquals("", TestDatabase.query("select ID from RESOURCE where COLLECTION_ID = "+id));
    assertTrue(browser.post("/admin/deleteCollection.do", "collection_id", id).indexOf("<span id=\"message\">Done</span>") > 0);
    assertEquals("", TestDatabase.query("select ID from COLLECTION where ID = "+id));
  }

  @Test
  public void collectionHarvestsAreQueuedAgain() throws Exception {
    WebClient browser = administrator();
    TestDatabase.execute("insert into COLLECTION (NAME) values ('Feeds')");
    String id = TestDatabase.query("select ID from COLLECTION where NAME = 'Feeds'");
    // A task for the collection is inserted directly. Its base URL does not point to a running
    // site.
    TestDatabase.execute("insert into SYNC_TASK (TASK_TYPE, RECORD_PUBLICATION_COLLECTION_ID, BASE_URL, METADATA_PREFIX, "
      +"NEXT_DUE, HARVEST_FROM, QUEUED_BY) values ('OAI', 'Feeds', 'http://127.0.0.1:9/oai', 'oai_dc', '2030-01-01', '2005-01-01', 'x')");
    // concat_ws joins the non-null task fields with '/', so one query shows the whole state of the
    // task.
    String task = "select concat_ws('/', NEXT_DUE, HARVEST_FROM, QUEUED_BY, DELETE_BEFORE_HARVEST) from SYNC_TASK "
      +"where RECORD_PUBLICATION_COLLECTION_ID = 'Feeds'";

    assertTrue(browser.post("/admin/reHarvest.do", "collection_id", id, "collection_name", "Feeds").indexOf("<h1>Harvest started</h1>") > 0);
    // After reHarvest the query gives "": the task shows no due time, harvest start, queuer or
    // pre-delete flag.
    assertEquals("", TestDatabase.query(task));
    browser.post("/admin/beginHarvest.do", "collection_id", id, "collection_name", "Feeds", "pre_delete", "yes", "harvest_all", "yes");
    // With pre_delete and harvest_all, only the pre-delete flag is set, at 1, and the other three
    // fields stay empty.
    assertEquals("1", TestDatabase.query(task));
    String page = browser.post("/admin/reHarvest.do", "collection_id", id, "collection_name", "Feeds");
    // A second reHarvest is refused while the first harvest is still marked as in progress.
    assertTrue(page.indexOf("<h1>The harvest was not started</h1>") > 0 && page.indexOf("already in progress") > 0);

    String other = TestDatabase.query("select ID from COLLECTION where NAME = 'IT4Me'");
    // Neither action starts a harvest for this other collection, and reHarvest refuses an empty id
    // and name as well.
    assertTrue(browser.post("/admin/reHarvest.do", "collection_id", other).indexOf("<h1>The harvest was not started</h1>") > 0);
    assertTrue(browser.post("/admin/beginHarvest.do", "collection_id", other).indexOf("<h1>The harvest was not started</h1>") > 0);
    assertTrue(browser.post("/admin/reHarvest.do", "collection_id", "", "collection_name", "").indexOf("<h1>The harvest was not started</h1>") > 0);
  }

  @Test
  public void aWebCrawlIsAddedAndRunByTheServer() throws Exception {
    // Port 0 lets the system pick a free port, which is read back when the base URL is built.
    HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    site.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        // The start page links to minutes.html, and every other path gets the minutes page. A
        // depth-1 crawl therefore finds exactly two titled pages.
        boolean start = exchange.getRequestURI().getPath().equals("/start.html");
        byte[] page = ( start ? "<html><head><title>Parish council</title></head><body><a href=\"minutes.html\">Minutes</a></body></html>"
          : "<html><head><title>Council minutes</title></head><body>Minutes.</body></html>" ).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        // The declared length is the exact byte count of the UTF-8 body.
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
      }
    });
    site.start();
    TestServer server = new TestServer("ServerApplicationContext.xml");
    try {
      // Waits up to 60000 ms for the startup line. The server's output becomes the failure
      // message.
      assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));
      WebClient browser = administrator();
      String base = "http://127.0.0.1:"+site.getAddress().getPort();
      // Tasks into a collection that isn't there, more than the database pool has connections (20)
      for ( int i=0; i<25; i++ ) {
        // These requests ask for a collection that does not exist. The successful addition after
        // them shows that the failed ones left the database usable.
        browser.post("/admin/addHarvestInstruction.do", "BaseURL", base+"/start.html", "Depth", "1", "TargetCollectionID", "99999");
      }
      // StayWithinDomain becomes an include pattern on the task, checked just below as
      // ".*127.0.0.1.*". The task's collection is found afterwards under the name given in
      // NewCollectionName.
      assertTrue(browser.post("/admin/addHarvestInstruction.do", "BaseURL", base+"/start.html", "Depth", "1", "StayWithinDomain", "127.0.0.1",
                              "TargetCollectionID", "-1", "NewCollectionName", "Parish", "def_publisher", "Parish clerk",
                              "instruction_conditions", WebSynchronizationTaskHDO.default_task_script)
                 .indexOf("<h1>Harvest task added</h1>") > 0);
      assertEquals(".*127.0.0.1.*", TestDatabase.query("select i.PATTERN from SYNC_TASK t, WEB_TASK_INCLUDE i where i.TASK_ID = t.ID "
        +"and t.RECORD_PUBLICATION_COLLECTION_ID = 'Parish'"));
      String task = TestDatabase.query("select ID from SYNC_TASK where RECORD_PUBLICATION_COLLECTION_ID = 'Parish'");

      browser.post("/admin/executeSyncTask.do", "id", task);
      String titles = "select r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'Parish' order by r.TITLE";
      // Polls up to 100 times, 300 ms apart, for at most about 30 s. The loop ends once the query
      // holds a ';', meaning at least two titles.
      for ( int i=0; i<100 && TestDatabase.query(titles).indexOf(';') < 0; i++ ) {
        Thread.sleep(300);
      }
      // Both crawled page titles must be stored, sorted by title.
      assertEquals(server.output.toString(), "Council minutes;Parish council", TestDatabase.query(titles));
    }
    finally {
      // Runs even when an assertion fails: it shuts the server down, waits for its process to end,
      // and stops the local site.
      ShutdownCMD.main(new String[] { "ClientApplicationContext.xml" });
      server.process.waitFor();
      site.stop(0);
    }
  }

  @Test
  public void aZ3950TargetIsRegistered() throws Exception {
    // The posted field names match the form bean's property names.
    String page = administrator().post("/admin/populateRepository.do", "serviceName", "County library", "serviceShortName", "COUNTY",
                                       "host", "z3950.example.org", "port", "210", "defaultRecordSyntax", "usmarc");
    assertTrue(page.indexOf("<td>County library</td><td>COUNTY</td>") > 0);
    // group_concat orders by property name (defaultRecordSyntax, host, port), so the values come
    // out as syntax, host, port.
    assertEquals("usmarc,z3950.example.org,210", TestDatabase.query("select group_concat(p.PROP_VALUE order by p.PROP_NAME) "
      +"from JZ_REPOSITORY r, JZ_SEARCH_SERVICE_PROPS p where p.REPOSITORY_ID = r.ID and r.SERVICE_SHORT_NAME = 'COUNTY' "
      +"and p.PROP_NAME in ('host', 'port', 'defaultRecordSyntax')"));
  }
}
