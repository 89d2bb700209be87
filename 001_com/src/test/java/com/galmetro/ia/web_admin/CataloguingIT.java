/*
 * Drives the catalogue screens end to end through a signed-in WebClient and checks each outcome
 * twice, in the returned HTML and in the rows TestDatabase reads. A small HTTP server on a
 * loopback port is started once for the class. It serves one fixed HTML page, and the catalogue
 * copies that page's title and meta description when a resource is added by URL. Most tests sign
 * in with cataloguer(), then seed rows with newResource or direct SQL. They then post editor forms
 * through edit(), which names the record and session factory and adds a save action unless the
 * caller gives its own. Tests share the database and the page server, and each test seeds its own
 * titles and locator ids.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A cataloguer adds resources by URL, describes them in the record editor, posts them to
 * categories and deletes them.
 */
public class CataloguingIT {

  /**
   * Package prefix of the resource classes; an oid is this prefix, the class name, a colon and the
   * row id, as in R+"StaticResourceHDO:"+id.
   */
  private static final String R = "com.galmetro.ia.resources.";
  /**
   * Page server shared by every test in the class, started in startSite and stopped in stopSite.
   */
  private static HttpServer site;
  /**
   * Address of the served page. The handler answers every path alike, and a later test adds a
   * query string to get a second, distinct resource identity from the same page.
   */
  private static String page_url;

  @BeforeClass
  public static void startSite() throws Exception {
    // Port 0 lets the system pick any free port; the real port is read back after start to build
    // page_url.
    site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    site.createContext("/", new HttpHandler() {
      public void handle(HttpExchange exchange) throws java.io.IOException {
        // This title and meta description are what the catalogue is expected to copy into the new
        // record's TITLE and DESCRIPTION.
        byte[] page = ("<html><head><title>Canal boats for hire</title><meta name=\"description\" content=\"Narrowboats by the week\">"
          +"</head><body><p>Boats.</p></body></html>").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        // The content length is sent before the body, so the whole byte array must be written
        // before close.
        exchange.sendResponseHeaders(200, page.length);
        exchange.getResponseBody().write(page);
        exchange.close();
      }
    });
    site.start();
    page_url = "http://127.0.0.1:"+site.getAddress().getPort()+"/boats.html";
  }

  @AfterClass
  public static void stopSite() {
    // Stops at once, with no grace period for open exchanges.
    site.stop(0);
  }

  private static WebClient cataloguer() throws Exception {
    WebClient browser = new WebClient();
    browser.signIn("/catalog/home.do", "user1", "password");
    return browser;
  }

  /** Posts the record editor's form for the record oid with these fields, saving unless told. */
  private static String edit(WebClient browser, String oid, String... fields) throws Exception {
    // Fields go as flat name/value pairs; oid and sf come first, so every post names the record
    // and the INodeSessionFactory session factory.
    String[] form = concat(new String[] { "oid", oid, "sf", "INodeSessionFactory" }, fields);
    // A caller that names its own dbform_action (ChangeView, LookupRecord, SaveClose and so on)
    // keeps it; only when none is given is save appended.
    if ( !java.util.Arrays.asList(fields).contains("dbform_action") ) {
      form = concat(form, "dbform_action", "save");
    }
    return browser.post("/catalog/processEditRecord.do", form);
  }

  /** Stores a resource of this type and title, and gives its id. */
  private static String newResource(String type, String title) throws Exception {
    // The title goes into the SQL text as is and is also the key for reading the new id back, so
    // it must hold no single quote and be unique across tests.
    TestDatabase.execute("insert into RESOURCE (RESOURCE_TYPE, TITLE, URL) values ('"+type+"', '"+title+"', 'http://example.org/')");
    return TestDatabase.query("select ID from RESOURCE where TITLE = '"+title+"'");
  }

  @Test
  public void aResourceIsAddedByItsUrlDescribedAndFound() throws Exception {
    WebClient browser = cataloguer();
    // The first post of an unknown URL only reports that it is not catalogued yet; the record is
    // made by createResourceDescription next.
    String page = browser.post("/catalog/addResource.do", "url", page_url);
    assertTrue(page, page.indexOf("is not catalogued yet") > 0);
    page = browser.post("/catalog/createResourceDescription.do", "url", page_url);
    assertTrue(page, page.indexOf("<li id=\"current\"><b>Description</b></li>") > 0);
    assertTrue(page.indexOf(">Canal boats for hire</textarea>") > 0);
    // IDENTITY_STRING is expected to hold the URL exactly as it was posted.
    String id = TestDatabase.query("select ID from RESOURCE where IDENTITY_STRING = '"+page_url+"'");
    // The join ties the resource's contributor to a PARTY row, the signed-in user's party. The
    // expected strings in these tests join columns with commas and rows with semicolons.
    assertEquals("Canal boats for hire,Narrowboats by the week,Example Software Ltd", TestDatabase.query(
      "select r.TITLE, r.DESCRIPTION, p.NAME from RESOURCE r, PARTY p where r.CONTRIBUTOR_ID = p.ID and r.ID = "+id));

    // Adding the same URL again now leads to the existing record: the form carries its oid instead
    // of the not-catalogued message.
    page = browser.post("/catalog/addResource.do", "url", page_url);
    assertTrue(page.indexOf("<input type=\"hidden\" name=\"oid\" value=\""+R+"GenericResourceHDO:"+id+"\">") > 0);
    // One search word comes from the page's description and one from its title.
    page = browser.get("/catalog/localSearch.do?text=narrowboats+canal");
    assertTrue(page, page.indexOf("id="+id+"\">Canal boats for hire</a>") > 0);
  }

  @Test
  public void theEditorSavesEachKindOfFieldTabByTab() throws Exception {
    WebClient browser = cataloguer();
    String id = newResource("Static", "Old mill");
    String oid = R+"StaticResourceHDO:"+id;
    // Two locators with fixed ids and no owner yet; the Locators tab attaches both below. The
    // second URL holds an ampersand, which the page must escape.
    TestDatabase.execute("insert into RESOURCE_LOCATOR (ID, LOCATOR_TYPE, URL) values (8101, 'URL', 'http://example.org/mill'), (8102, 'URL', 'http://example.org/spare?a=1&b=2')");
    // Opens the editor on the record with bct=reset before any form is posted to it.
    browser.get("/catalog/edit.do?oid="+oid+"&sf=INodeSessionFactory&bct=reset");

    // ChangeView with action_params 1 switches to tab 1, shown as Dates; the title posted with it
    // reappears in the stored row checked below.
    String page = edit(browser, oid, "title", "Water mill", "dbform_action", "ChangeView", "action_params", "1");
    assertTrue(page.indexOf("<li id=\"current\"><b>Dates</b></li>") > 0);
    // Date selectors post each part as its own field, named by selector kind, part and property.
    // The hour is given but no minutes, and the date-only expiry is expected back at midnight.
    edit(browser, oid, "tab_id", "1", "DateTimeSelector__Day__dateAdded", "03", "DateTimeSelector__Month__dateAdded", "02",
         "DateTimeSelector__Year__dateAdded", "2005", "DateTimeSelector__Hour__dateAdded", "15", "DateSelector__Day__expiryDate", "31",
         "DateSelector__Month__expiryDate", "12", "DateSelector__Year__expiryDate", "2029");
    // On tab 2 the collection is chosen and, in the same post, a category lookup for the word
    // Fiction runs. action_params name the lookup class and the Subject posting type, and both the
    // found and not-found actions add to categoryPostings.
    edit(browser, oid, "tab_id", "2", "collection_sel", R+"CollectionHDO:2", "dbform_action", "LookupRecord", "action_control", "find",
         "action_params", "C1:com.galmetro.ia.web_admin.util.CategoryPostingLookup:Subject:null:null", "find", "Fiction",
         "find_found_action", "add:categoryPostings", "find_not_found_action", "add:categoryPostings:x:null");
    // Repeating resourceLocators_mms selects both locators in the multi-select; each value is an
    // oid.
    page = edit(browser, oid, "tab_id", "4", "resourceLocators_mms", R+"URLLocatorHDO:8101", "resourceLocators_mms", R+"URLLocatorHDO:8102");
    assertTrue(page, page.indexOf("<li id=\"current\"><b>Locators</b></li>") > 0);
    // The ampersand stored in the URL must come back escaped as &amp;.
    assertTrue(page, page.indexOf("<tr><td>http://example.org/spare?a=1&amp;b=2</td>") > 0);

    // Every tab's changes reach the row: the title, both dates and the chosen collection's name.
    assertEquals("Water mill,2005-02-03 15:00:00.0,2029-12-31 00:00:00.0,IT4Me", TestDatabase.query("select r.TITLE, r.DATE_ADDED, "
      +"r.EXPIRY_DATE, c.NAME from RESOURCE r, COLLECTION c where r.COLLECTION_ID = c.ID and r.ID = "+id));
    assertEquals("Fiction,Subject", TestDatabase.query("select c.NAME, t.AUTHORITY_CODE from CATEGORY_POSTING p, CATEGORY c, CATEGORY t "
      +"where p.CATEGORY_ID = c.ID and p.POSTING_TYPE_ID = t.ID and p.RESOURCE_ID = "+id));
    // Both locators now point back to the resource, one row each.
    assertEquals(id+";"+id, TestDatabase.query("select LOCATOR_OF_ID from RESOURCE_LOCATOR where ID in (8101, 8102)"));
    assertTrue(browser.get("/catalog/edit.do?oid="+oid+"&sf=INodeSessionFactory&tab=2").indexOf("<td>Fiction</td><td>Subject</td>") > 0);
    // Stored years outside the selectors' range are offered and chosen
    TestDatabase.execute("update RESOURCE set DATE_ADDED = '1999-05-06 10:00:00', EXPIRY_DATE = '2035-01-02' where ID = "+id);
    page = browser.get("/catalog/edit.do?oid="+oid+"&sf=INodeSessionFactory&tab=1");
    assertTrue(page.indexOf("<option value=\"1999\" selected>") > 0 && page.indexOf("<option value=\"2035\" selected>") > 0);

    // The same edit action under /admin opens a collection record, whose tab 1 is Statistics, so
    // tab numbers depend on the record's class.
    page = browser.get("/admin/edit.do?tab=1&oid="+R+"CollectionHDO:2&sf=INodeSessionFactory");
    assertTrue(page.indexOf("<li id=\"current\"><b>Statistics</b></li>") > 0);
    // Without an oid the editor has no record to show and says so.
    assertTrue(browser.get("/catalog/edit.do").indexOf("There is no page for this record.") > 0);
  }

  @Test
  public void childRecordsAreAddedEditedAndRemoved() throws Exception {
    WebClient browser = cataloguer();
    String id = newResource("Generic", "Boat yard");
    String oid = R+"GenericResourceHDO:"+id;
    // Opens straight on tab 3, where the availability children are listed.
    browser.get("/catalog/edit.do?oid="+oid+"&sf=INodeSessionFactory&bct=reset&tab=3");
    // Fields that make a new child each time they are posted: the availability collection, index
    // *NEW*, the back-reference property, the child class and its layout.
    String[] new_availability = { "collection_attr", "availability", "collection_index", "*NEW*", "reciprocal_property_name", "resource",
                                  "new_instance_class", R+"AvailabilityHDO", "layout_code", "availability" };

    // CreateDetailObject opens a blank child form. Its action_params carry, colon separated, the
    // same class, collection, back-reference and layout that new_availability posts, with one
    // empty field.
    String page = edit(browser, oid, "tab_id", "3", "dbform_action", "CreateDetailObject",
                       "action_params", R+"AvailabilityHDO:availability:resource::availability");
    assertTrue(page.indexOf("New Availability") > 0);
    // Save keeps the child form open, and the returned form shows the new member at index 0.
    page = edit(browser, oid, concat(new_availability, "contactName", "Ann", "dbform_action", "Save"));
    assertTrue(page, page.indexOf("name=\"collection_index\" value=\"0\"") > 0);
    // Posting *NEW* again adds a second member at index 1; SaveClose returns to the parent's
    // Description tab.
    page = edit(browser, oid, concat(new_availability, "contactName", "Bob", "dbform_action", "SaveClose"));
    assertTrue(page.indexOf("<li id=\"current\"><b>Description</b></li>") > 0);
    // EditDetailObject opens member 1, so the next post overwrites that member instead of adding
    // one.
    page = edit(browser, oid, "tab_id", "3", "dbform_action", "EditDetailObject", "action_params", "availability:1");
    page = edit(browser, oid, "collection_attr", "availability", "collection_index", "1", "layout_code", "availability",
                "contactName", "Bea", "availabilityTimes", "Weekdays");
    assertTrue(page.indexOf(">Weekdays</textarea>") > 0);
    // The first member has no times, and coalesce shows that as an empty string; ordering by IDX
    // gives list order.
    assertEquals("Ann,;Bea,Weekdays", TestDatabase.query("select CONTACT_NAME, coalesce(AVAILABILITY_TIMES, '') from AVAILABILITY "
      +"where RESOURCE_ID = "+id+" order by IDX"));
    // Deleting index 0 leaves only the member that was at index 1.
    edit(browser, oid, "tab_id", "3", "dbform_action", "DeleteListMember", "action_control", "availability", "action_params", "0");
    assertEquals("Bea", TestDatabase.query("select CONTACT_NAME from AVAILABILITY where RESOURCE_ID = "+id));

    // URL locators attach with no back-reference, so that field in action_params is empty; the
    // child form opened here is filled in by the next post.
    edit(browser, oid, "tab_id", "4", "dbform_action", "CreateDetailObject", "action_params", R+"URLLocatorHDO:attachments:::url_locator");
    page = edit(browser, oid, "collection_attr", "attachments", "collection_index", "*NEW*", "new_instance_class", R+"URLLocatorHDO",
                "layout_code", "url_locator", "URL", "http://example.org/yard.pdf", "dbform_action", "SaveClose");
    page = browser.get("/catalog/edit.do?oid="+oid+"&sf=INodeSessionFactory&tab=4");
    assertTrue(page.indexOf("<td>http://example.org/yard.pdf</td>") > 0);
    // After the list, the Locators tab still offers a control carrying the same create parameters.
    assertTrue(page.indexOf("attachments:::url_locator'\"/></td></tr></table>") > 0);
  }

  /**
   * Returns a new array holding a's elements followed by b's, and changes neither input;
   * {"oid","x"} and {"a","1"} give {"oid","x","a","1"}.
   */
  private static String[] concat(String[] a, String... b) {
    String[] all = new String[a.length+b.length];
    System.arraycopy(a, 0, all, 0, a.length);
    System.arraycopy(b, 0, all, a.length, b.length);
    return all;
  }

  @Test
  public void eachKindOfResourceHasItsPageAndIsPostedToCategories() throws Exception {
    WebClient browser = cataloguer();
    String id = newResource("Generic", "Lock keeper");
    String generic = R+"GenericResourceHDO:"+id;
    String volatile_id = newResource("Volatile", "River levels");
    String mutable_id = newResource("Mutable", "Towpath notes");
    TestDatabase.execute("update RESOURCE set TEXT_BODY = 'Opens at nine' where ID = "+id);
    // No locator id is given here, so the database assigns one.
    TestDatabase.execute("insert into RESOURCE_LOCATOR (LOCATOR_TYPE, URL, LOCATOR_OF_ID) values ('URL', 'http://example.org/gauge', "+volatile_id+")");
    // Each resource type has its own page through editResource.do and its class parameter: Generic
    // shows its text body, Volatile its locator URLs and Mutable its live revision.
    assertTrue(browser.get("/catalog/editResource.do?class="+R+"GenericResourceHDO&id="+id).indexOf("<p id=\"text\">Opens at nine</p>") > 0);
    assertTrue(browser.get("/catalog/editResource.do?class="+R+"VolatileResourceHDO&id="+volatile_id).indexOf("<li>http://example.org/gauge</li>") > 0);
    // The editor is opened on the mutable resource before its LIVE_REVISION_ID is read.
    browser.get("/catalog/edit.do?oid="+R+"MutableResourceHDO:"+mutable_id+"&sf=INodeSessionFactory&bct=reset&tab=4");
    String revision = TestDatabase.query("select LIVE_REVISION_ID from RESOURCE where ID = "+mutable_id);
    assertTrue(browser.get("/catalog/editResource.do?class="+R+"MutableResourceHDO&id="+mutable_id)
      .indexOf("<span id=\"live_revision\">"+revision+"</span>") > 0);

    // From the editor to the resource's page, then to its categories
    browser.get("/catalog/edit.do?oid="+generic+"&sf=INodeSessionFactory&bct=reset");
    // ForwardAction sends the editor on to the path in action_params, here the resource's own
    // page.
    String page = edit(browser, generic, "dbform_action", "ForwardAction", "action_params", "/catalog/editResource.do?class="+R+"GenericResourceHDO&id="+id);
    assertTrue(page.indexOf("<h3 id=\"title\">Lock keeper</h3>") > 0);
    page = browser.get("/catalog/selectCategories.do?class="+R+"GenericResourceHDO&id="+id);
    assertTrue(page.indexOf("<h2 id=\"controller\">Category Postings</h2>") > 0);
    assertTrue(page.indexOf("name=\"oid\" value=\""+generic+"\"") > 0);
    // term_ids is a comma-separated list of TERM:id values, the same form the category applet
    // fills in. After posting, the editor comes back on its Description tab.
    page = browser.post("/catalog/processCategoryPostings.do", "oid", generic, "term_ids", "TERM:2,TERM:3", "posting_type", "Subject");
    assertTrue(page.indexOf("<li id=\"current\"><b>Description</b></li>") > 0);
    // Removing the posting to category 2 leaves only category 3, which both the page and the query
    // show.
    page = browser.get("/catalog/unlinkResource.do?class="+R+"GenericResourceHDO&resource_id="+id+"&id="+id+"&term_id=2");
    assertTrue(page.indexOf("<td>Fiction</td>") > 0 && page.indexOf("Creative Writing") < 0);
    assertEquals("3", TestDatabase.query("select CATEGORY_ID from CATEGORY_POSTING where RESOURCE_ID = "+id));

    // The venue place is left empty while the contact, times and address fields are filled; the
    // query below expects each filled field to be stored in the availability row.
    browser.post("/catalog/resourceAddAvailability.do", "oid", generic, "AVAIL_VENUE_PLACE", "", "AVAIL_CONTACT_NAME", "Cy",
                 "AVAIL_VENUE_TIMES", "Daily", "AVAIL_VENUE_STREET", "Wharf Lane", "AVAIL_VENUE_COUNTY", "Derbyshire",
                 "AVAIL_VENUE_COUNTRY", "England", "AVAIL_VENUE_POSTCODE", "DE4 3AA");
    assertEquals("Cy,Daily,Wharf Lane,Derbyshire,England,DE4 3AA", TestDatabase.query("select CONTACT_NAME, AVAILABILITY_TIMES, "
      +"ADDRESS_STREET, ADDRESS_COUNTY, ADDRESS_COUNTRY, ADDRESS_POSTCODE from AVAILABILITY where RESOURCE_ID = "+id));

    // Deleting the resource must also remove its category postings and availability rows.
    // Concatenating the three query results checks that all three are empty at once.
    browser.post("/catalog/deleteResource.do", "id", id);
    assertEquals("", TestDatabase.query("select ID from RESOURCE where ID = "+id)
      +TestDatabase.query("select ID from CATEGORY_POSTING where RESOURCE_ID = "+id)
      +TestDatabase.query("select IDX from AVAILABILITY where RESOURCE_ID = "+id));
  }

  @Test
  public void aLoginWithoutAUserRecordSignsInAndDescribesAResource() throws Exception {
    // A login with only a name and password set; the two role grants let it into the user and
    // catalogue areas.
    TestDatabase.execute("insert into AUTH_DETAILS values ('clerk', 'pw', NULL, NULL, NULL)");
    TestDatabase.execute("insert into ROLE_GRANT_PARTY values (9001, 'clerk', 'StandardUser'), (9002, 'clerk', 'CatalogUser')");
    WebClient browser = new WebClient();
    // signIn returns the page it lands on, here the user home page.
    assertTrue(browser.signIn("/user/home.do", "clerk", "pw").indexOf("Welcome") > 0);
    // The query string gives a new identity from the same served page.
    browser.post("/catalog/createResourceDescription.do", "url", page_url+"?by=clerk");
    // With no user record there is no contributor party, so CONTRIBUTOR_ID is expected to be null.
    assertEquals("Canal boats for hire,null", TestDatabase.query("select TITLE, CONTRIBUTOR_ID from RESOURCE where IDENTITY_STRING = '"+page_url+"?by=clerk'"));
  }

  @Test
  public void aSearchPageShowsAndSavesItsDescriptor() throws Exception {
    WebClient browser = cataloguer();
    // bct=reset starts a fresh trail, whose first link, read by trailLinks, must lead back to the
    // same search page.
    String page = browser.get("/secure/search.do?qm_code=resources&bct=reset");
    assertTrue(page.indexOf("<h2 id=\"search\">Resources</h2>") > 0);
    assertTrue(browser.get(WebClient.trailLinks(page).get(0)).indexOf("<h2 id=\"search\">Resources</h2>") > 0);
    assertTrue(page.indexOf("Title <input name=\"query.title\"/>") > 0);
    // Show Descriptor adds the descriptor textarea to the page.
    page = browser.post("/secure/search.do", "qm_code", "resources", "DescriptorAction", "Show Descriptor");
    assertTrue(page.indexOf("<textarea name=\"DescriptorTxt\"") > 0);
    String descriptor = "<query title=\"Resources\"><text name=\"query.subject\" label=\"Subject\"/></query>";
    // Saving a new descriptor rebuilds the form from it at once. The title field gives way to the
    // Subject field, and the text is stored in QUERY_MODEL exactly as posted.
    page = browser.post("/secure/search.do", "qm_code", "resources", "showDescriptor", "true", "DescriptorAction", "Save",
                        "DescriptorTxt", descriptor);
    assertTrue(page.indexOf("Subject <input name=\"query.subject\"/>") > 0);
    assertEquals(descriptor, TestDatabase.query("select DESCRIPTOR from QUERY_MODEL where CODE = 'resources'"));
    // Hide removes the textarea again.
    assertEquals(-1, browser.post("/secure/search.do", "qm_code", "resources", "showDescriptor", "true", "DescriptorAction", "Hide")
      .indexOf("<textarea"));
  }
}
