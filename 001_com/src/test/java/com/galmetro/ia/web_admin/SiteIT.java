/*
 * Drives the deployed application over HTTP with WebClient and checks both the pages it returns
 * and the rows it writes, read back through TestDatabase. The tests share one database, so they
 * use a different user name each, and where a count may already be non-zero they compare it before
 * and after. A WebClient keeps its cookies, so calls on one client act as a single browser
 * session, and the order of calls within a test matters. Mail is caught by a local MailServer,
 * which the application is pointed at through a property row.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;

import org.junit.Test;

/**
 * Registration, sign-in and the pages every visitor has, through HTTP.
 */
public class SiteIT {

  private static String register(WebClient browser, String name, String password, String again, String postcode) throws Exception {
    return browser.post("/processRegistration.do", "username", name, "password", password, "confirmPassword", again,
                        "postcode", postcode, "email", name+"@example.org");
  }

  @Test
  public void aVisitorRegistersAndSignsIn() throws Exception {
    WebClient browser = new WebClient();
    // Posting every field empty should give all four missing-field messages on the same page,
    // rather than only the first.
    String page = register(browser, "", "", "", "");
    assertTrue(page.indexOf("Please give a user name.") > 0);
    assertTrue(page.indexOf("Please give a password.") > 0);
    assertTrue(page.indexOf("Please give the password again.") > 0);
    assertTrue(page.indexOf("Please give your postcode.") > 0);
    // Both passwords are given and differ, so only the mismatch check fails and nothing is stored.
    assertTrue(register(browser, "carol", "one", "two", "S1 1XZ").indexOf("The two passwords are not the same.") > 0);
    assertTrue(register(browser, "carol", "secret", "secret", "S1 1XZ").indexOf("You are registered.") > 0);
    // The same name a second time is refused, because the previous line stored "carol".
    assertTrue(register(browser, "carol", "secret", "secret", "S1 1XZ").indexOf("That user name is taken") > 0);
    // A plain registration grants exactly the StandardUser role.
    assertEquals("StandardUser", TestDatabase.query("select ROLE_NAME from ROLE_GRANT_PARTY where USERNAME = 'carol'"));
    // An e-mail address longer than the database holds
    assertTrue(browser.post("/processRegistration.do", "username", "cora", "password", "pw", "confirmPassword", "pw", "postcode", "S1 1XZ",
                            "email", String.format("%0300d", 0)+"@example.org").indexOf("Your registration could not be stored.") > 0);

    // signIn first asks for the protected page to get the login form, then posts the credentials,
    // so the page returned is the home page itself.
    page = browser.signIn("/user/home.do", "carol", "secret");
    assertTrue(page, page.indexOf("Welcome, <span id=\"user\">carol</span>") > 0);

    WebClient other = new WebClient();
    // This form takes no user name; the address becomes the login name, which is why the sign-in
    // below uses the address.
    assertTrue(other.post("/processEmailRegistration.do", "email1", "dave@example.org", "password", "pw").indexOf("You are registered.") > 0);
    // A second registration with the same address is refused at the point of storing, not by a
    // form check.
    assertTrue(other.post("/processEmailRegistration.do", "email1", "dave@example.org", "password", "pw2").indexOf("Your registration could not be stored.") > 0);
    assertTrue(other.signIn("/user/home.do", "dave@example.org", "pw").indexOf("My Local Information") > 0);
    // A new client has no session, so the wrong password is tried from a clean start.
    assertTrue(new WebClient().signIn("/user/home.do", "dave@example.org", "wrong").indexOf("The user name or password is not right.") > 0);
  }

  @Test
  public void theFirstSignInMakesTheWorkspaceAndLaterOnesKeepTheLastLogin() throws Exception {
    WebClient browser = new WebClient();
    register(browser, "erin", "pw", "pw", "S11 7GD");
    String page = browser.signIn("/user/home.do", "erin", "pw");
    // The new_user marker is shown only on the first sign-in.
    assertTrue(page.indexOf("id=\"new_user\"") > 0);
    String id = TestDatabase.query("select USER_ID from AUTH_DETAILS where USERNAME = 'erin'");
    // TestDatabase.query joins columns with commas and rows with semicolons, so this value means
    // two profiles, in id order.
    assertEquals("My Interests,null;My Local Information,CitizensInformation", TestDatabase.query("select p.PROFILE_NAME, p.DEFAULT_LANDSCAPE "
      +"from INTEREST_PROFILE p where p.OWNER_ID = "+id+" order by p.ID"));
    // The postcode given at registration becomes the filter of the created profile.
    assertEquals("S11 7GD", TestDatabase.query("select f.FILTER_VALUE from PROFILE_FILTER f, INTEREST_PROFILE p where f.PROFILE_ID = p.ID and p.OWNER_ID = "+id));
    String first = TestDatabase.query("select LAST_LOGIN from PARTY where ID = "+id);

    // Waiting just over a second makes the next login time differ from the first even if the
    // column only keeps whole seconds.
    Thread.sleep(1100);
    page = browser.get("/user/home.do");
    // A later visit in the same session shows the last-login time instead of the new-user marker.
    assertTrue(page.indexOf("id=\"last_login\"") > 0);
    assertFalse(first.equals(TestDatabase.query("select LAST_LOGIN from PARTY where ID = "+id)));
    assertEquals("2", TestDatabase.query("select count(*) from EVENT_RECORD where EVENT_TYPE = 'Login' and USERNAME = 'erin'"));

    browser.get("/logout.do");
    // After logout the protected page shows the login form again, which posts to j_security_check.
    assertTrue(browser.get("/user/home.do").indexOf("j_security_check") > 0);
  }

  @Test
  public void aForgottenPasswordIsMailed() throws Exception {
    MailServer mail = new MailServer();
    TestDatabase.execute("delete from PROPERTY_SET where PROP_NAME = 'smtp_server'");
    TestDatabase.execute("insert into PROPERTY_SET values (1, '127.0.0.1:"+mail.socket.getLocalPort()+"', 'smtp_server')");
    WebClient browser = new WebClient();
    register(browser, "frank", "frank-pw", "frank-pw", "S1 1XZ");

    assertTrue(browser.post("/processForgottenPassword.do", "mailAddress", "frank@example.org").indexOf("on its way") > 0);
    for ( long end = System.currentTimeMillis()+10000; mail.received.indexOf("frank-pw") < 0 && System.currentTimeMillis() < end; ) {
      Thread.sleep(100);
    }
    assertTrue(mail.received.toString(), mail.received.indexOf("To: frank@example.org") >= 0);
    assertTrue(mail.received.toString(), mail.received.indexOf("\nfrank-pw\n") >= 0);
    assertTrue(browser.post("/processForgottenPassword.do", "mailAddress", "nobody@example.org").indexOf("No user has registered with that e-mail address.") > 0);
    assertTrue(browser.post("/processForgottenPassword.do", "mailAddress", "").indexOf("Please give your e-mail address.") > 0);
  }

  @Test
  public void aSearchWithoutTheSearchServiceSaysSo() throws Exception {
    // No search server runs for these tests
    assertTrue(new WebClient().post("/startSearch.do", "query.Landscape", "SubjectBased", "query.title", "lighthouse")
               .indexOf("The search service is not available.") > 0);
  }

  @Test
  public void sessionsAreLoggedAndTheHeaderIsAnImage() throws Exception {
    // Other tests may already have logged sessions, so the count is taken first and only the rise
    // of one is checked.
    int sessions = Integer.parseInt(TestDatabase.query("select count(*) from EVENT_RECORD where EVENT_TYPE = 'NewSession'"));
    WebClient browser = new WebClient();
    browser.get("/home.do");
    assertEquals(sessions+1, Integer.parseInt(TestDatabase.query("select count(*) from EVENT_RECORD where EVENT_TYPE = 'NewSession'")));
    byte[] image = browser.bytes("/header_image");
    assertEquals(200, browser.status);
    // A PNG file starts with one non-text byte followed by the letters PNG, so bytes 1 to 3
    // identify the format.
    assertEquals("PNG", new String(image, 1, 3, "ISO-8859-1"));
  }

  @Test
  public void brandHelpAndWorkspaceChoicesAreKeptForTheSession() throws Exception {
    WebClient browser = new WebClient();
    // The chosen skin must stay for the rest of the session, which the next request checks.
    assertTrue(browser.get("/selectBrand.do?brand=highcontrast").indexOf("/skins/highcontrast/site.css") > 0);
    assertTrue(browser.get("/home.do").indexOf("/skins/highcontrast/site.css") > 0);
    assertTrue(browser.get("/selectBrand.do?brand=default").indexOf("/skins/default/site.css") > 0);

    assertTrue(browser.get("/activateHelp.do").indexOf("Help is on") > 0);
    register(browser, "gina", "pw", "pw", "S1 1XZ");
    browser.signIn("/user/home.do", "gina", "pw");
    // This records a page in the trail, and the second activateHelp below should come back to it.
    assertTrue(browser.get("/user/selectWorkspaceComponent.do?index=1").indexOf("<span id=\"component\">1</span>") > 0);
    // Help goes off again, and the user is back on the page at the end of the trail.
    String page = browser.get("/activateHelp.do");
    // A second call turns help off, since it is a toggle, and returns to the page at the end of
    // the trail.
    assertEquals(-1, page.indexOf("Help is on"));
    assertTrue(page.indexOf("<span id=\"component\">1</span>") > 0);

    WebClient admin = new WebClient();
    // user1 with password "password" is the administrator login this test expects in the database.
    admin.signIn("/admin/home.do", "user1", "password");
    assertTrue(admin.get("/admin/activateHelp.do").indexOf("Hide help") > 0);
    assertTrue(admin.get("/admin/deactivateHelp.do").indexOf("Show help") > 0);
    browser.get("/admin/home.do");
    // gina is signed in without an admin role, so the admin page is refused with 403; status holds
    // the code of the last response.
    assertEquals(403, browser.status);
  }
}
