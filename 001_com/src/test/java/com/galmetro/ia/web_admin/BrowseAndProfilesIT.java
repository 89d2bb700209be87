/*
 * Integration tests for browsing categories and for what signed-in users keep. A class-level setup
 * links categories 2 and 3, adds one resource and posts it to category 3. The tests then check the
 * browse pages, the RSS feeds, interest profiles and their ownership, user details, content
 * preferences and researcher criteria. Most checks read rows back through TestDatabase.query,
 * which joins columns with ',' and rows with ';', and returns "" when no row matches.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Browsing the categories and their feeds, and what signed-in users keep: interest profiles,
 * details, preferences and researchers.
 */
public class BrowseAndProfilesIT {

  /**
   * Runs once for the whole class, so every test sees the same linked categories and the posted
   * resource.
   */
  @BeforeClass
  public static void postAResource() throws Exception {
    // 2 is "Reading & Creative Writing", 3 its narrower "Fiction".
    TestDatabase.execute("insert into CATEGORY_LINK (FROM_CATEGORY, TO_CATEGORY, RELATION) values (2, 3, 'NT'), (3, 2, 'BT'), (2, 1, 'IS-A')");
    // The resource carries a URL, which the category page and the feeds show as its link.
    TestDatabase.execute("insert into RESOURCE (ID, RESOURCE_TYPE, TITLE, DESCRIPTION, URL, COLLECTION_ID) values "
      +"(5001, 'Generic', 'Library novels', 'Novels to borrow', 'http://example.org/novels', 2)");
    TestDatabase.execute("insert into CATEGORY_POSTING (POSTING_TYPE_ID, RESOURCE_ID, CATEGORY_ID) values (1, 5001, 3)");
  }

  @Test
  public void aCategoryShowsItsNarrowerCategoriesAndItsResources() throws Exception {
    WebClient browser = new WebClient();
    // The browse page links the category by id and escapes the ampersand in its name.
    assertTrue(browser.get("/browse.do").indexOf("<a href=\"/it4me/browseCategory.do?category_id=2\">Reading &amp; Creative Writing</a>") > 0);
    String page = browser.get("/browseCategory.do?category_id=2");
    // The counts in brackets read 0 for both categories, although a resource is posted to the
    // narrower one.
    assertTrue(page, page.indexOf("<h2 id=\"category\">Reading &amp; Creative Writing (0)</h2>") > 0);
    assertTrue(page.indexOf("<a href=\"/it4me/browseCategory.do?category_id=3\">Fiction</a> (0)") > 0);
    assertTrue(page.indexOf("Browse Categories") > 0);
    page = browser.get("/browseCategory.do?category_id=3");
    // The category page for the narrower category has three trail links, and each must answer with
    // status 200.
    assertEquals(3, WebClient.trailLinks(page).size());
    for ( String link : WebClient.trailLinks(page) ) {
      browser.get(link);
      assertEquals(link, 200, browser.status);
    }
    assertTrue(page.indexOf("<a href=\"http://example.org/novels\">Library novels</a>") > 0);
    // An unknown category id still gives status 200, but with no category heading.
    page = browser.get("/browseCategory.do?category_id=99999");
    assertEquals(200, browser.status);
    assertEquals(-1, page.indexOf("id=\"category\""));
  }

  @Test
  public void profilesCollectInterestsAndTheirFeedsShowWhatIsPostedToThem() throws Exception {
    WebClient browser = new WebClient();
    browser.registerAndSignIn("hugo");
    String page = browser.get("/user/newProfile.do");
    // (?s) lets '.' match newlines, so the whole page is replaced by the id captured from the
    // profile span.
    String id = page.replaceAll("(?s).*<span id=\"profile\">([0-9]+)</span>.*", "$1");
    assertEquals("New Profile", TestDatabase.query("select PROFILE_NAME from INTEREST_PROFILE where ID = "+id));
    assertTrue(browser.get("/user/editProfile.do?profile_id="+id).indexOf("<span id=\"profile\">"+id+"</span>") > 0);

    browser.post("/user/saveProfile.do", "profile_id", id, "act", "subscribe", "cat", "3");
    browser.post("/user/saveProfile.do", "profile_id", id, "act", "subscribe", "cat", "4");
    // Interests keep the order in which they were subscribed, read back by IDX: 3, then 4.
    assertEquals("3;4", TestDatabase.query("select CATEGORY_ID from PROFILE_INTEREST where PROFILE_ID = "+id+" order by IDX"));
    // The profile feed can be read without signing in. It shows the resource posted to category 3.
    assertTrue(new WebClient().get("/rss.do?type=profile&id="+id).indexOf("Library novels") > 0);
    // Another user changes nothing in it
    WebClient other = new WebClient();
    other.registerAndSignIn("hal");
    // Both actions are refused for a user who does not own the profile, and the rows are unchanged
    // afterwards.
    assertTrue(other.post("/user/saveProfile.do", "profile_id", id, "act", "unsubscribe", "cat", "3")
               .indexOf("The profile was not saved: Profile "+id+" belongs to another user") > 0);
    assertTrue(other.post("/user/deleteSubscribedCategory.do", "profile_id", id, "cat", "4")
               .indexOf("The category was not taken out of the profile: Profile "+id+" belongs to another user") > 0);
    assertEquals("3;4", TestDatabase.query("select CATEGORY_ID from PROFILE_INTEREST where PROFILE_ID = "+id+" order by IDX"));
    // The owner removes one interest by unsubscribing and the other by deleting it, and both
    // routes leave no row.
    browser.post("/user/saveProfile.do", "profile_id", id, "act", "unsubscribe", "cat", "3");
    browser.post("/user/deleteSubscribedCategory.do", "profile_id", id, "cat", "4");
    assertEquals("", TestDatabase.query("select CATEGORY_ID from PROFILE_INTEREST where PROFILE_ID = "+id));

    // SaveDetails stores the name and notes on the profile and the place as a profile filter row.
    browser.post("/user/saveProfile.do", "profile_id", id, "act", "SaveDetails", "ProfileName", "Books", "ProfileNotes", "Novels",
                 "PlaceFilter", "S11 7GD");
    assertEquals("Books,Novels,S11 7GD", TestDatabase.query("select p.PROFILE_NAME, p.PROFILE_NOTES, f.FILTER_VALUE "
      +"from INTEREST_PROFILE p, PROFILE_FILTER f where f.PROFILE_ID = p.ID and p.ID = "+id));

    WebClient reader = new WebClient();
    String feed = reader.get("/rss.do?type=category&id=3");
    // The category feed is served with the RSS content type and links the resource's URL.
    assertTrue(reader.content_type, reader.content_type.startsWith("application/rss+xml"));
    assertTrue(feed, feed.indexOf("Library novels") > 0 && feed.indexOf("http://example.org/novels") > 0);
    // Read more often than the database pool has connections (20), each read gives its own back
    for ( int i=0; i<25; i++ ) {
      assertTrue(reader.get("/rss.do?type=category&id=3").indexOf("Library novels") > 0);
    }
  }

  @Test
  public void usersKeepTheirDetailsPreferencesAndResearcherCriteria() throws Exception {
    WebClient browser = new WebClient();
    browser.registerAndSignIn("iris");
    // The user's id comes from AUTH_DETAILS and is the key used to find the PARTY row.
    String id = TestDatabase.query("select USER_ID from AUTH_DETAILS where USERNAME = 'iris'");
    browser.post("/user/saveUserDetails.do", "user_name", "Iris Jones", "postcode", "S11 7GD", "email", "iris@example.net",
                 "skin_css", "/skins/highcontrast/site.css");
    assertEquals("Iris Jones,S11 7GD,iris@example.net,/skins/highcontrast/site.css", TestDatabase.query(
      "select NAME, POSTCODE, PRIMARY_EMAIL, ACTIVE_CSS from PARTY where ID = "+id));
    // The chosen stylesheet is linked with the context path in front. A visitor who is not signed
    // in gets the default skin.
    assertTrue(browser.get("/user/settings.do").indexOf("href=\"/it4me/skins/highcontrast/site.css\"") > 0);
    // An e-mail address longer than the database holds
    assertTrue(browser.post("/user/saveUserDetails.do", "user_name", "Iris Jones", "postcode", "S11 7GD", "email", String.format("%0300d", 0),
                            "skin_css", "").indexOf("Your details were not saved") > 0);
    assertTrue(new WebClient().get("/browse.do").indexOf("href=\"/it4me/skins/default/site.css\"") > 0);

    TestDatabase.execute("insert into CONTENT_ITEM (ID) values (701), (702)");
    browser.post("/user/savePreferences.do", "selected_content", "702", "selected_content", "701");
    // The selected items keep the submitted order, 702 then 701. A second save replaces the list,
    // leaving only 701.
    assertEquals("702;701", TestDatabase.query("select s.CONTENT_ITEM_ID from SELECTED_CONTENT s, SELECTED_CONTENT_LIST l "
      +"where s.LIST_ID = l.ID and l.USER_ID = "+id+" order by s.IDX"));
    browser.post("/user/savePreferences.do", "selected_content", "701");
    assertEquals("701", TestDatabase.query("select s.CONTENT_ITEM_ID from SELECTED_CONTENT s, SELECTED_CONTENT_LIST l "
      +"where s.LIST_ID = l.ID and l.USER_ID = "+id));

    TestDatabase.execute("insert into RESEARCHER_DATA (ID, OWNER_ID, RESEARCHER_NAME, CRITERIA) values (801, "+id+", 'Walks', 'walking')");
    // Only the criteria of the researcher row are updated.
    browser.post("/user/updateResearcherCriteria.do", "ResearcherId", "801", "ResearcherCriteria", "hill walking");
    assertEquals("hill walking", TestDatabase.query("select CRITERIA from RESEARCHER_DATA where ID = 801"));
  }
}
