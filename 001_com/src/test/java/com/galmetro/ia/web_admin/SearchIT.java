/*
 * Starts the server process once for the class and shuts it down through the client context
 * afterwards. Its database is first seeded with two resources in collection 2, both posted to one
 * category. The tests search as visitors through the form, SRU requests and their own search
 * session, and harvest through OAI-PMH. They check pages by string matches and by counting
 * occurrences with count(). The OAI test also writes records through Hibernate, runs a harvesting
 * sync task and polls for its copy. It then loads 1001 items so that the listing has to continue
 * by resumption token.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.TestServer;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.service.ShutdownCMD;
import com.galmetro.ia.util.HibernateUtil;

import net.sf.hibernate.Session;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Visitors search through the server's search service, from the form, through SRU and their own
 * search session; harvesters read the OAI-PMH interface.
 */
public class SearchIT {

  /**
   * Server process; its output becomes the failure message when startup or the harvest fails.
   */
  private static TestServer server;

  @BeforeClass
  public static void startServer() throws Exception {
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, URL, COLLECTION_ID) values "
      +"('Generic', 'Lighthouse keepers', 'http://example.org/keepers', 2), ('Generic', 'Lighthouse tours', 'http://example.org/tours', 2)");
    // 47 is "Archaeology"
    TestDatabase.execute("insert into CATEGORY_POSTING (POSTING_TYPE_ID, RESOURCE_ID, CATEGORY_ID) select 1, ID, 47 from RESOURCE where TITLE like 'Lighthouse%'");
    server = new TestServer("ServerApplicationContext.xml");
    // waitFor gives false if the startup line has not appeared within 60000 ms.
    assertTrue(server.output.toString(), server.waitFor("iNode server startup completed", 60000));
  }

  @AfterClass
  public static void stopServer() throws Exception {
    // Shutdown is sent through the client command, then the test waits for the process to end.
    ShutdownCMD.main(new String[] { "ClientApplicationContext.xml" });
    server.process.waitFor();
  }

  private static int count(String page, String text) {
    // Counts occurrences of text: quoting makes it literal, and limit -1 keeps trailing empty
    // pieces so a match at the end still counts. "ab ab" split on "ab" gives "", " ", "", length
    // 3, count 2.
    return page.split(java.util.regex.Pattern.quote(text), -1).length-1;
  }

  @Test
  public void theFormIsSearchedThroughSruAndPagedThroughToFullRecords() throws Exception {
    WebClient browser = new WebClient();
    assertTrue(browser.get("/search.do").indexOf("<option>SubjectBased</option>") > 0);
    // One record per page, so the two hits span two pages and the next link must be followed.
    browser.post("/saveSearchPreferences.do", "per_page", "1", "link_style", "same");
    String page = browser.post("/processSearchForm.do", "query.Landscape", "SubjectBased", "query.title", "lighthouse",
                               "query.subject", "", "query.anywhere", "");
    assertTrue(page, page.indexOf("<span id=\"hits\">2</span>") > 0);
    assertEquals(1, count(page, "<div class=\"record\">"));
    // Takes the next link's path after the context path and turns &amp; back into &, so the path
    // can be requested.
    String next = page.replaceAll("(?s).*<a id=\"next\" href=\"/it4me([^\"]*)\".*", "$1").replace("&amp;", "&");
    page = browser.get(next);
    assertTrue(page.indexOf("<ol id=\"records\" start=\"2\">") > 0);
    // Same extraction for the full-record link on the second page.
    String full = page.replaceAll("(?s).*<a href=\"/it4me(/detailedResult.do[^\"]*)\">Full record.*", "$1").replace("&amp;", "&");
    assertTrue(browser.get(full).indexOf("<div id=\"record\">") > 0);

    // Without a page number, the first page
    page = new WebClient().get("/sru.do?operation=searchRetrieve&landscape=SubjectBased&query_type=pqf&query="
                               +java.net.URLEncoder.encode("@attr 1=4 lighthouse", "UTF-8"));
    // The fresh client has set no per-page preference, and both hits show on the one page.
    assertTrue(page, page.indexOf("<ol id=\"records\" start=\"1\">") > 0 && count(page, "<div class=\"record\">") == 2);

    // A search with an empty title and no other terms is refused with a message.
    assertTrue(browser.post("/processSearchForm.do", "query.Landscape", "SubjectBased", "query.title", "")
               .indexOf("Please give at least one search term.") > 0);
  }

  @Test
  public void theSruInterfaceExplainsItselfAndRefusesWhatItCannotDo() throws Exception {
    WebClient client = new WebClient();
    assertTrue(client.get("/sru.do").indexOf("<explainResponse xmlns=\"http://www.loc.gov/zing/srw/\">") > 0);
    String scan = client.get("/sru.do?operation=scan&maximumTerms=2&scanClause="+java.net.URLEncoder.encode("@attr 1=4 \"lighthouse\"", "UTF-8"));
    // Whitespace is stripped before matching, so only the order of the terms matters; with
    // maximumTerms 2 both titles appear, one record each.
    assertTrue(scan, scan.replaceAll("\\s", "").indexOf("<terms><term><value>Lighthousekeepers</value><numberOfRecords>1</numberOfRecords></term>"
      +"<term><value>Lighthousetours</value><numberOfRecords>1</numberOfRecords></term></terms>") > 0);
    // Both seeded resources share the category, so the subject scan counts 2.
    scan = client.get("/sru.do?operation=scan&maximumTerms=1&scanClause="+java.net.URLEncoder.encode("@attr 1=21 Archaeology", "UTF-8"));
    assertTrue(scan, scan.indexOf("<term><value>Archaeology</value><numberOfRecords>2</numberOfRecords></term>") > 0);
    scan = client.get("/sru.do?operation=scan&scanClause="+java.net.URLEncoder.encode("@attr 1=62 walks", "UTF-8"));
    // An unsupported use attribute is refused with a diagnostic whose details carry the attribute
    // number.
    assertTrue(scan, scan.indexOf("<diag:uri>info:srw/diagnostic/1/16</diag:uri><diag:details>62</diag:details>") > 0);
    assertTrue(client.get("/sru.do?operation=update").indexOf("<diag:message>Unsupported operation</diag:message>") > 0);
  }

  @Test
  public void aVisitorsSearchSessionKeepsItsResults() throws Exception {
    WebClient browser = new WebClient();
    // With no search started, the session's results page shows zero hits.
    assertTrue(browser.get("/searchResultsPage.do").indexOf("<span id=\"hits\">0</span>") > 0);
    String page = browser.post("/startSearch.do", "query.Landscape", "SubjectBased", "query.title", "lighthouse");
    // The query echo is HTML-escaped, so its quotes come back as &#034;.
    assertTrue(page, page.indexOf("title &#034;lighthouse&#034;: <span id=\"hits\">2</span>") > 0);
    // The session keeps the results: both records show with and without a page number.
    assertEquals(2, count(browser.get("/searchResultsPage.do?pageno=1"), "<div class=\"record\">"));
    assertEquals(2, count(browser.get("/searchResultsPage.do"), "<div class=\"record\">"));
    // Quick search takes a raw PQF criteria string instead of form fields.
    page = browser.post("/quickSearch.do", "query.Landscape", "SubjectBased", "criteria", "@attr 1=4 tours");
    assertTrue(page.indexOf("<span id=\"hits\">1</span>") > 0 && page.indexOf("Lighthouse tours") > 0);
  }

  @Test
  public void theOaiInterfaceAnswersEachVerbAndIsHarvested() throws Exception {
    // Both records are saved and committed, then one is deleted and committed again, so the OAI
    // layer has one live record and one deleted record.
    Session sess = HibernateUtil.newSession();
    GenericResourceHDO kept = new GenericResourceHDO();
    kept.setTitle("Harbour walls");
    kept.setURL("http://example.org/harbour");
    GenericResourceHDO gone = new GenericResourceHDO();
    gone.setTitle("Old pier");
    sess.save(kept);
    sess.save(gone);
    sess.flush();
    sess.connection().commit();
    sess.delete(gone);
    sess.flush();
    sess.connection().commit();
    sess.close();
    // The OAI identifier is oai:, the repository name, the class name and the row id.
    String id = "oai:IT4Me:"+GenericResourceHDO.class.getName()+":"+kept.getId();

    WebClient harvester = new WebClient();
    String oai = "/oai/IT4Me.oaidb?verb=";
    String identify = harvester.get(oai+"Identify");
    assertTrue(identify, identify.indexOf("<repositoryName>IT4Me</repositoryName>") > 0);
    assertTrue(identify.indexOf("<baseURL>"+WebClient.BASE+"/oai/IT4Me.oaidb</baseURL>") > 0);
    assertTrue(identify, identify.indexOf("<adminEmail>sender@mail.example</adminEmail>") > 0);
    // The earliest datestamp is expected to fall in the current year, formatted when the test
    // runs.
    assertTrue(identify.indexOf("<earliestDatestamp>"+new java.text.SimpleDateFormat("yyyy").format(new java.util.Date())) > 0);
    assertTrue(harvester.get(oai+"ListMetadataFormats").indexOf("<metadataPrefix>oai_dc</metadataPrefix>") > 0);
    assertTrue(harvester.get(oai+"ListSets").indexOf("<error code=\"noSetHierarchy\">") > 0);
    assertTrue(harvester.get(oai+"Dance").indexOf("<error code=\"badVerb\">") > 0);
    String list = harvester.get(oai+"ListIdentifiers&metadataPrefix=oai_dc&from=2000-01-01");
    assertTrue(list.indexOf("<header><identifier>"+id+"</identifier>") > 0);
    // The deleted record is absent from the identifier list.
    assertEquals(-1, list.indexOf(":"+gone.getId()+"</identifier>"));
    // An until bound earlier than every record gives noRecordsMatch.
    assertTrue(harvester.get(oai+"ListRecords&metadataPrefix=oai_dc&until=2001-01-01").indexOf("<error code=\"noRecordsMatch\">") > 0);
    assertTrue(harvester.get(oai+"GetRecord&metadataPrefix=oai_dc&identifier="+id).indexOf("<dc:title>Harbour walls</dc:title>") > 0);
    // An identifier for no record gives idDoesNotExist.
    assertTrue(harvester.get(oai+"GetRecord&metadataPrefix=oai_dc&identifier=oai:IT4Me:x:0").indexOf("idDoesNotExist") > 0);

    // The product's own harvester takes the records into another collection
    TestDatabase.execute("insert into SYNC_TASK (TASK_TYPE, RECORD_PUBLICATION_COLLECTION_ID, BASE_URL, METADATA_PREFIX, TASK_INTERVAL) "
      +"values ('OAI', 'Mirror', '"+WebClient.BASE+"/oai/IT4Me.oaidb', 'oai_dc', 86400)");
    WebClient administrator = new WebClient();
    administrator.signIn("/admin/home.do", "user1", "password");
    // The request does not wait for the harvest, so the loop below polls for its result.
    administrator.post("/admin/executeSyncTask.do", "id", TestDatabase.query("select ID from SYNC_TASK where RECORD_PUBLICATION_COLLECTION_ID = 'Mirror'"));
    String mirrored = "select r.TITLE from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and c.NAME = 'Mirror' and r.TITLE = 'Harbour walls'";
    // Polls up to 100 times, 300 ms apart, about 30 seconds in all, and stops once the mirrored
    // title appears.
    for ( int i=0; i<100 && TestDatabase.query(mirrored).length() == 0; i++ ) {
      Thread.sleep(300);
    }
    assertEquals(server.output.toString(), "Harbour walls", TestDatabase.query(mirrored));

    // More records changed on a day than a response holds: the rest follow the resumption token
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE) select 'Generic', concat('Buoy ', seq) from seq_1_to_1001");
    // Each of the 1001 buoy resources gets an OAI item stamped on the same day, one more than the
    // 1000 headers the first response is expected to hold.
    TestDatabase.execute("insert into OAI_ITEM (ITEM_TYPE, ENTRY_TIMESTAMP, CREATE_TIMESTAMP, ITEM_STATUS, RESOURCE_ID) "
      +"select 'Resource', '2001-01-01 12:00:00', '2001-01-01 12:00:00', 0, ID from RESOURCE where TITLE like 'Buoy %'");
    // With from and until on the same day, exactly these items are selected.
    String page = harvester.get(oai+"ListIdentifiers&metadataPrefix=oai_dc&from=2001-01-01&until=2001-01-01");
    assertEquals(1000, count(page, "<header>"));
    // Extracts the token, which is URL-encoded for the follow-up request; that request needs no
    // other arguments and gives the one remaining header.
    String token = page.replaceAll("(?s).*<resumptionToken>([^<]*)</resumptionToken>.*", "$1");
    assertEquals(1, count(harvester.get(oai+"ListIdentifiers&resumptionToken="+java.net.URLEncoder.encode(token, "UTF-8")), "<header>"));
  }
}
