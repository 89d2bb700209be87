/*
 * Runs a local HTTP server on a free port that serves fixed HTML pages, a PDF built with PDFBox
 * and canned OAI-PMH replies. It saves five synchronisation tasks that point at that server and
 * starts the real server in a child JVM. The server's first poll runs the tasks, and startServers
 * waits until none is queued or lacks a next due time, so most tests only inspect the request log
 * and database rows. runNow reruns one task over RMI and waits for its NEXT_DUE to change. Its
 * requests and rows stay in the shared static state that later tests read.
 */
package com.galmetro.ia.harvest;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.TestServer;
import com.galmetro.ia.content_analysis.AdditionalMetadataVO;
import com.galmetro.ia.harvest.web.ResourceData;
import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.util.HibernateUtil;
import com.galmetro.ia.util.TRMIServiceClient;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.hibernate.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Harvest tasks run by the server against web and OAI-PMH servers on this machine.
 */
public class HarvestTest {

  private static HttpServer http;
  /**
   * The scheme, host and actual port of the HTTP server, used as the prefix of every task URL.
   */
  private static String base;
  private static TestServer server;
  /** Each request's path and query, in order. */
  private static List requests = Collections.synchronizedList(new ArrayList());
  /** Path to page: content type and body. */
  private static Map pages = new HashMap();
  /**
   * Ids of the saved tasks, which tests use to query a task's row or to rerun it.
   */
  private static Long web_task, oai_task, failing_task, late_task, flaky_task;
  /**
   * A one-page PDF whose document title is Annual report, served as the body of /report.pdf.
   */
  private static byte[] pdf;

  /**
   * The opening of every canned OAI-PMH reply; each reply appends its body and the closing tag.
   */
  private static final String OAI = "<OAI-PMH xmlns=\"http://www.openarchives.org/OAI/2.0/\">";
  private static final String DC = "xmlns:oai_dc=\"http://www.openarchives.org/OAI/2.0/oai_dc/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"";

  /**
   * Builds one oai_dc record with the given identifier and title; every record has the same
   * datestamp and the subject History.
   */
  private static String record(String id, String title) {
    return "<record><header><identifier>"+id+"</identifier><datestamp>2005-01-01T00:00:00Z</datestamp></header>"
      +"<metadata><oai_dc:dc "+DC+"><dc:title>"+title+"</dc:title><dc:subject>History</dc:subject></oai_dc:dc></metadata></record>";
  }

  /**
   * Chooses a reply by substring of the decoded query. Identify is checked first, then a request
   * for page2. A harvest from 2000-01-01 gets two records and the token page2. Anything else gets
   * noRecordsMatch. A first full harvest therefore yields three records, and a later run with a
   * newer from date gets nothing.
   */
  private static String oai(String query) {
    if ( query.indexOf("verb=Identify") >= 0 ) {
      return OAI+"<Identify><repositoryName>Test Archive</repositoryName><baseURL>"+base+"/oai</baseURL><adminEmail>admin@example.org</adminEmail>"
        +"<earliestDatestamp>2000-01-01T00:00:00Z</earliestDatestamp><granularity>YYYY-MM-DDThh:mm:ssZ</granularity></Identify></OAI-PMH>";
    }
    // Checked before the from date, so a resumption request gets page 2 whatever else it carries.
    if ( query.indexOf("resumptionToken=page2") >= 0 ) {
      // An empty resumptionToken element marks the last page.
      return OAI+"<ListRecords>"+record("oai:test:3", "Third record")+"<resumptionToken/></ListRecords></OAI-PMH>";
    }
    if ( query.indexOf("from=2000-01-01T00:00:00Z") >= 0 ) {
      return OAI+"<ListRecords>"+record("oai:test:1", "First record")+record("oai:test:2", "Second record")
        +"<resumptionToken>page2</resumptionToken></ListRecords></OAI-PMH>";
    }
    // noRecordsMatch is how OAI-PMH reports an empty result; the rerun test expects LAST_ERROR to
    // stay null after it.
    return OAI+"<error code=\"noRecordsMatch\">Nothing new</error></OAI-PMH>";
  }

  /**
   * Every page has its title in the title element and the meta description "About " plus that
   * title, which is what the DESCRIPTION column is checked against.
   */
  private static String html(String title, String links) {
    return "<html><head><title>"+title+"</title><meta name=\"description\" content=\"About "+title+"\"></head><body>"+links+"</body></html>";
  }

  /** An OAI task that harvests oai_dc from this path of the test server into the collection. */
  private static OAISynchronizationTaskHDO oaiTask(String path, String collection) {
    OAISynchronizationTaskHDO task = new OAISynchronizationTaskHDO();
    task.setBaseURL(base+path);
    task.setMetadataPrefix("oai_dc");
    task.setRecordPublicationCollectionId(collection);
    return task;
  }

  /** Runs the task at once through the server's harvest service over RMI, and waits until it is done. */
  private static void runNow(Long task) throws Exception {
    // Each call builds a client context and takes the harvest service proxy from its RMI client
    // bean.
    ClassPathXmlApplicationContext ctx = new ClassPathXmlApplicationContext("ClientApplicationContext.xml");
    HarvestService harvest = (HarvestService) ((TRMIServiceClient) ctx.getBean("HarvestService")).getInstance();
    // NEXT_DUE before the run is the signal of completion: the loop waits until the server writes
    // a different value, and fails after 60 seconds.
    String due = TestDatabase.query("select NEXT_DUE from SYNC_TASK where ID = "+task);
    harvest.runNow(task.longValue(), null);
    for ( long end = System.currentTimeMillis()+60000; due.equals(TestDatabase.query("select NEXT_DUE from SYNC_TASK where ID = "+task)); Thread.sleep(500) ) {
      assertTrue(System.currentTimeMillis() < end);
    }
  }

  @BeforeClass
  public static void startServers() throws Exception {
    TestDatabase.reset();
    // The PDF is built in memory before the HTTP server starts, so the handler can serve its
    // bytes.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PDDocument doc = new PDDocument();
    doc.addPage(new PDPage());
    doc.getDocumentInformation().setTitle("Annual report");
    doc.save(out);
    doc.close();
    pdf = out.toByteArray();
    // Port 0 lets the system choose a free port, and backlog 0 takes the default; base is built
    // from the port actually bound.
    http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    http.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        String path = exchange.getRequestURI().getPath();
        // The raw query goes into the log, while oai() gets the decoded query, so its from date
        // matches whether or not the client percent-encodes the colons.
        String query = exchange.getRequestURI().getRawQuery();
        // Every request is logged before a reply is chosen, 404s included, so tests can check
        // which URLs were and were not fetched.
        requests.add(path+( query == null ? "" : "?"+query ));
        // /flaky answers as /oai does, but fails when asked for its second page
        String[] page = path.equals("/flaky") && query != null && query.indexOf("resumptionToken") >= 0
          ? new String[] { "text/xml", OAI+"<error code=\"badResumptionToken\">Expired</error></OAI-PMH>" }
          : path.equals("/oai") || path.equals("/flaky") ? new String[] { "text/xml", oai(exchange.getRequestURI().getQuery()) }
          : path.equals("/broken") ? new String[] { "text/xml", OAI+"<error code=\"badArgument\">Bad request</error></OAI-PMH>" }
          : (String[]) pages.get(path);
        // The /report.pdf entry has a null body, so its bytes come from pdf; a path with no page
        // gets an empty 404 body with text/plain.
        byte[] body = path.equals("/report.pdf") ? pdf : page == null ? new byte[0] : page[1].getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", page == null ? "text/plain" : page[0]);
        // Every reply carries the same fixed Last-Modified, so a later fetch never finds a newer
        // date.
        exchange.getResponseHeaders().set("Last-Modified", "Sat, 01 Jan 2005 00:00:00 GMT");
        exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
      }
    });
    http.start();
    base = "http://127.0.0.1:"+http.getAddress().getPort();
    // Each link exercises one rule: clubs.html is crawled, private/list.html matches the exclude
    // pattern, the example.org link fails the include pattern, missing.html gets a 404, index.html
    // matches the index pattern and is not among the stored records, and report.pdf is a PDF.
    pages.put("/start.html", new String[] { "text/html", html("Sports in Sheffield",
      "<a href=\"clubs.html\">Clubs</a> <a href=\"private/list.html\">Private</a> <a href=\"http://example.org/\">Away</a> "
      +"<a href=\"missing.html\">Gone</a> <a href=\"index.html\">Index</a> <a href=\"report.pdf\">Report</a>") });
    // deep.html is two links from the start page, and the test expects it never to be requested.
    pages.put("/clubs.html", new String[] { "text/html", html("Bowls clubs", "<a href=\"deep.html\">Deeper</a>") });
    pages.put("/index.html", new String[] { "text/html", html("A to Z", "") });
    pages.put("/private/list.html", new String[] { "text/html", html("Private", "") });
    pages.put("/deep.html", new String[] { "text/html", html("Too deep", "") });
    pages.put("/news.html", new String[] { "text/html", html("Local news", "") });
    pages.put("/report.pdf", new String[] { "application/pdf", null });
    pages.put("/late.html", new String[] { "text/html", html("Late news", "") });

    Session sess = HibernateUtil.newSession();
    WebSynchronizationTaskHDO web = new WebSynchronizationTaskHDO(base+"/start.html", new Long(1), null, null);
    web.setRecordPublicationCollectionId("Web");
    // The include pattern is a regular expression anchored to the local host, so the example.org
    // link is dropped; the exclude pattern drops any URL containing /private/.
    web.getIncludePatterns().add("^http://127.0.0.1");
    web.getExcludePatterns().add("/private/");
    web.getIndexPatterns().add("index\\.html$");
    // The IPSV category Leisure is expected once for each of the three stored pages, giving the
    // count of 3 checked below.
    web.getAdditionalMetadata().add(new AdditionalMetadataVO("subject", "IPSV", "Leisure", false));
    sess.save(web);

    // A web task to empty first, which remembers its page from an earlier crawl as unchanged since.
    TestDatabase.execute("insert into COLLECTION (ID, NAME) values (61, 'News')");
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, COLLECTION_ID) values ('Generic', 'Old news', 61)");
    WebSynchronizationTaskHDO refresh = new WebSynchronizationTaskHDO(base+"/news.html", new Long(0), null, null);
    refresh.setRecordPublicationCollectionId("News");
    refresh.setDeleteBeforeHarvest(new Integer(1));
    ResourceData seen = new ResourceData();
    // The remembered date is later than the served Last-Modified; the test then expects Local news
    // alone in News, with Old news gone.
    seen.setLastModified(java.sql.Timestamp.valueOf("2030-01-01 00:00:00"));
    seen.setChecksum("x");
    refresh.getResources().put(base+"/news.html", seen);
    sess.save(refresh);

    // The OAI collection holds a record from before; the task empties it before harvesting.
    TestDatabase.execute("insert into COLLECTION (ID, NAME) values (60, 'Archive')");
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, COLLECTION_ID) values ('Generic', 'Old record', 60)");
    OAISynchronizationTaskHDO oai = oaiTask("/oai", "Archive");
    // Emptying first removes Old record, so Archive should hold exactly the three harvested
    // titles.
    oai.setDeleteBeforeHarvest(new Integer(1));
    sess.save(oai);

    // /broken answers badArgument to every request, so this task fails at once.
    OAISynchronizationTaskHDO failing = oaiTask("/broken", "Broken");
    sess.save(failing);

    // A web task whose collection is not set yet, so its page cannot be stored
    WebSynchronizationTaskHDO late = new WebSynchronizationTaskHDO(base+"/late.html", new Long(0), null, null);
    sess.save(late);

    // /flaky serves page 1 like /oai and then answers badResumptionToken for page 2, so the error
    // comes part-way through the harvest.
    OAISynchronizationTaskHDO flaky = oaiTask("/flaky", "Flaky");
    sess.save(flaky);
    // The flush assigns the ids read below, and the commit makes the tasks visible to the server
    // in its own JVM.
    sess.flush();
    sess.connection().commit();
    sess.close();
    web_task = web.getId();
    oai_task = oai.getId();
    failing_task = failing.getId();
    late_task = late.getId();
    flaky_task = flaky.getId();

    // The server's first poll picks up every task that is due.
    server = new TestServer("ServerApplicationContext.xml");
    // The collected output is the failure message, so a failed startup shows the server's log.
    assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));
    for ( long end = System.currentTimeMillis()+120000; System.currentTimeMillis() < end; Thread.sleep(500) ) {
      // A task counts as finished when nothing has it queued and it has a next due time. The
      // method returns once every task is in that state, or fails after two minutes with the
      // server log.
      if ( "0".equals(TestDatabase.query("select count(*) from SYNC_TASK where QUEUED_BY is not null or NEXT_DUE is null")) ) {
        return;
      }
    }
    fail("the tasks did not finish:\n"+server.output);
  }

  @AfterClass
  public static void stopServers() throws Exception {
    // Kills the child JVM and stops the HTTP server without waiting for exchanges in progress.
    server.process.destroy();
    http.stop(0);
  }

  @Test
  public void aWebTaskCrawlsWithinItsPatternsAndDepth() throws Exception {
    assertTrue(requests.contains("/clubs.html"));
    assertFalse(requests.contains("/private/list.html"));
    assertFalse(requests.contains("/deep.html"));
    // The query gives DESCRIPTION then TITLE for each row, joined by commas, with rows separated
    // by semicolons and ordered by title; only the start page, clubs and the PDF are stored.
    assertEquals("Annual report,Annual report;About Bowls clubs,Bowls clubs;About Sports in Sheffield,Sports in Sheffield", TestDatabase.query(
      "select r.DESCRIPTION, r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'Web' order by r.TITLE"));
    assertEquals("3", TestDatabase.query("select count(*) from CATEGORY_POSTING p, CATEGORY c, AUTHORITY a "
      +"where p.CATEGORY_ID = c.ID and c.AUTHORITY_ID = a.ID and a.NAME = 'IPSV' and c.AUTHORITY_CODE = 'Leisure'"));
    // Due again in a week, as the interval is in seconds.
    Date next_due = java.sql.Timestamp.valueOf(TestDatabase.query("select NEXT_DUE from SYNC_TASK where ID = "+web_task));
    // Six days, 518,400,000 ms, is a lower bound that a week-long interval clears with room for
    // the time the tests take.
    assertTrue(next_due.getTime() > System.currentTimeMillis()+6L*24*3600*1000);
  }

  @Test
  public void deleteBeforeHarvestStoresEveryPageOfAWebTaskAgain() throws Exception {
    assertEquals("Local news", TestDatabase.query("select r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'News'"));
  }

  @Test
  public void runNowOverRmiDoesNotSubmitUnchangedPagesAgain() throws Exception {
    // Captures both pages' rows before the rerun, so any new submission would show as a changed
    // LAST_MODIFIED.
    String before = TestDatabase.query("select TITLE, LAST_MODIFIED from RESOURCE where TITLE in ('Bowls clubs', 'Sports in Sheffield') order by TITLE");
    runNow(web_task);
    // Neither page has changed, so neither is submitted again.
    assertEquals(before, TestDatabase.query("select TITLE, LAST_MODIFIED from RESOURCE where TITLE in ('Bowls clubs', 'Sports in Sheffield') order by TITLE"));
  }

  @Test
  public void anOaiTaskHarvestsEveryPageAndAsksOnlyForWhatIsNew() throws Exception {
    assertEquals("First record;Second record;Third record", TestDatabase.query(
      "select r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'Archive' order by r.TITLE"));
    assertEquals("Test Archive,admin@example.org,null", TestDatabase.query(
      "select REPOSITORY_NAME, ADMIN_EMAIL, LAST_ERROR from SYNC_TASK where ID = "+oai_task));
    // A successful harvest leaves HARVEST_FROM set, whereas the flaky task's stays null.
    assertFalse("null".equals(TestDatabase.query("select HARVEST_FROM from SYNC_TASK where ID = "+oai_task)));

    runNow(oai_task);
    // The rerun's last request is its ListRecords call; its from date must differ from 2000's, so
    // the stub answers noRecordsMatch.
    String last = (String) requests.get(requests.size()-1);
    assertTrue(last, last.startsWith("/oai?verb=ListRecords&metadataPrefix=oai_dc&from=") && last.indexOf("from=2000") < 0);
    assertEquals("null", TestDatabase.query("select LAST_ERROR from SYNC_TASK where ID = "+oai_task));
  }

  @Test
  public void aRepositoryErrorIsStoredAndTheTaskReleased() throws Exception {
    // The stored error is the exception's text of class, code and message, and QUEUED_BY is
    // cleared so the task is free to run again.
    assertEquals("uiuc.oai.OAIException: badArgument: Bad request,null", TestDatabase.query(
      "select LAST_ERROR, QUEUED_BY from SYNC_TASK where ID = "+failing_task));
    // An error part-way leaves the window to be harvested again
    assertEquals("uiuc.oai.OAIException: badResumptionToken: Expired,null,null", TestDatabase.query(
      "select LAST_ERROR, QUEUED_BY, HARVEST_FROM from SYNC_TASK where ID = "+flaky_task));
  }

  @Test
  public void aPageThatCouldNotBeStoredIsSubmittedAgain() throws Exception {
    // The first run had no collection to store the page in. Once the collection is set, the rerun
    // must store Late news even though the page's Last-Modified has not changed.
    TestDatabase.execute("update SYNC_TASK set RECORD_PUBLICATION_COLLECTION_ID = 'Late' where ID = "+late_task);
    runNow(late_task);
    assertEquals("Late news", TestDatabase.query("select r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'Late'"));
  }
}
