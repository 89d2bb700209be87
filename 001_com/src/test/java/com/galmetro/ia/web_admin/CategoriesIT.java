/*
 * Tests the administrator's scheme and category pages and the category-picker applet against the
 * running web application. Pages are checked through WebClient and rows through TestDatabase. The
 * helpers create a scheme or a top-level category by posting the admin forms, then read the new id
 * back by name. The applet test builds a small scheme and runs the applet outside a browser, with
 * a stub that answers only the service URL. It walks the tree with child(), posts the term ids the
 * applet wrote into the page form, and checks the stored postings and category counts.
 */
package com.galmetro.ia.web_admin;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.web_admin.applets.CategoryTreeModel;
import com.galmetro.ia.web_admin.applets.CategoryViewerApplet;
import com.galmetro.ia.web_admin.shared.TermNode;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import netscape.javascript.JSObject;

import org.junit.Test;

/**
 * Classification schemes and their categories, as an administrator keeps them, and the
 * category-picker applet through which a cataloguer posts a resource to categories.
 */
public class CategoriesIT {

  /**
   * AUTHORITY holds the schemes; the name is the key for reading the new id back and goes into the
   * SQL as is.
   */
  private static String newScheme(WebClient admin, String name) throws Exception {
    admin.post("/admin/newAuthority.do", "AuthId", name, "Desc", "About "+name);
    return TestDatabase.query("select ID from AUTHORITY where NAME = '"+name+"'");
  }

  /**
   * The lookup narrows by scheme as well as by name, so the same category name may exist in other
   * schemes.
   */
  private static String newTopLevelCategory(WebClient admin, String auth, String name) throws Exception {
    admin.post("/admin/addTopLevelCategory.do", "auth_id", auth, "NewCatName", name, "NewCatDescription", "");
    return TestDatabase.query("select ID from CATEGORY where AUTHORITY_ID = "+auth+" and NAME = '"+name+"'");
  }

  /**
   * Gives the RELATION of the link from one category to the other, or an empty string when there
   * is none, as the assertions expect.
   */
  private static String links(String from, String to) throws Exception {
    return TestDatabase.query("select RELATION from CATEGORY_LINK where FROM_CATEGORY = "+from+" and TO_CATEGORY = "+to);
  }

  @Test
  public void schemesShowTheirTopLevelCategories() throws Exception {
    WebClient admin = new WebClient();
    String page = admin.signIn("/admin/manageAuthorities.do", "user1", "password");
    // The form action carries the application's context path, which WebClient paths leave out.
    assertTrue(page.indexOf("action=\"/it4me/admin/newAuthority.do\"") > 0);
    String auth = newScheme(admin, "Bookshelf");
    page = admin.get("/admin/manageAuthorities.do");
    assertTrue(page.indexOf("<a href=\"/it4me/admin/showAuthority.do?auth_id="+auth+"\">Bookshelf</a>") > 0);
    // This request also carries a second scheme's name and description, which the query below
    // expects to find stored.
    admin.post("/admin/removeCollectionInstance.do", "inst", "1", "desc", "", "AuthId", "Atlas", "Desc", "Maps");
    assertEquals("About Bookshelf;Maps", TestDatabase.query(
      "select DESCRIPTION from AUTHORITY where NAME in ('Bookshelf', 'Atlas') order by ID"));

    // A scheme id with no row is shown first; adding a category to it must then fail with a
    // message naming the id.
    admin.get("/admin/showAuthority.do?auth_id=99999");
    page = admin.post("/admin/addTopLevelCategory.do", "auth_id", "99999", "NewCatName", "Poems", "NewCatDescription", "");
    assertTrue(page, page.indexOf("<p id=\"message\">The category was not added: No authority with id 99999</p>") > 0);
    page = admin.post("/admin/addTopLevelCategory.do", "auth_id", auth, "NewCatName", "Novels", "NewCatDescription", "Stories");
    assertTrue(page, page.indexOf("<h2 id=\"authority\">Bookshelf</h2>") > 0);
    String novels = TestDatabase.query("select ID from CATEGORY where NAME = 'Novels'");
    assertTrue(page.indexOf("<a href=\"/it4me/admin/browseCategory.do?term_id="+novels+"\">Novels</a>") > 0);
    // A new top-level category gets an IS-A link to the TOP-LEVEL-TERM category of the System
    // scheme, and its description is stored.
    assertEquals("IS-A,System,TOP-LEVEL-TERM,Stories", TestDatabase.query("select l.RELATION, a.NAME, t.AUTHORITY_CODE, c.DESCRIPTION "
      +"from CATEGORY c, CATEGORY_LINK l, CATEGORY t, AUTHORITY a where l.FROM_CATEGORY = c.ID and l.TO_CATEGORY = t.ID "
      +"and t.AUTHORITY_ID = a.ID and c.ID = "+novels));
  }

  @Test
  public void categoriesAreLinkedBothWaysUnlinkedAndDeleted() throws Exception {
    WebClient admin = new WebClient();
    admin.signIn("/admin/home.do", "user1", "password");
    String auth = newScheme(admin, "Music");
    String jazz = newTopLevelCategory(admin, auth, "Jazz");

    // LinkType NT with a new name creates the narrower category together with links in both
    // directions, NT down and BT up, checked next.
    String page = admin.post("/admin/addCategoryLink.do", "term_id", jazz, "LinkType", "NT", "NewCatName", "Bebop",
                             "NewCatDescription", "Fast");
    String bebop = TestDatabase.query("select ID from CATEGORY where AUTHORITY_ID = "+auth+" and NAME = 'Bebop'");
    assertTrue(page, page.indexOf("<h2 id=\"category\">Jazz</h2>") > 0);
    assertTrue(page.indexOf("<a href=\"/it4me/admin/browseCategory.do?term_id="+bebop+"\">Bebop</a>") > 0);
    assertEquals("NT", links(jazz, bebop));
    assertEquals("BT", links(bebop, jazz));
    // A name of the form scheme:category puts the synonym in that scheme. SYN is stored one way
    // only, as the empty reverse lookup shows.
    admin.post("/admin/addCategoryLink.do", "term_id", jazz, "LinkType", "SYN", "NewCatName", "Genres:Jazz music");
    String synonym = TestDatabase.query("select c.ID from CATEGORY c, AUTHORITY a where c.AUTHORITY_ID = a.ID "
      +"and a.NAME = 'Genres' and c.NAME = 'Jazz music'");
    assertEquals("SYN", links(jazz, synonym));
    assertEquals("", links(synonym, jazz));

    // Removing the bt link from the narrower side removes both directions.
    admin.post("/admin/removeLink.do", "term_id", bebop, "to", jazz, "rel", "bt");
    assertEquals("", links(jazz, bebop) + links(bebop, jazz));

    // A category goes with its links both ways, its postings and its place in interest profiles.
    admin.post("/admin/addCategoryLink.do", "term_id", jazz, "LinkType", "NT", "NewCatName", "Bebop");
    // A resource posted to the narrower category, and a profile holding both categories, give the
    // delete something to clear.
    TestDatabase.execute("insert into RESOURCE (ID, RESOURCE_TYPE, TITLE, URL) values (6001, 'Generic', 'Bird', 'http://example.org/bird')");
    TestDatabase.execute("insert into CATEGORY_POSTING (POSTING_TYPE_ID, RESOURCE_ID, CATEGORY_ID) values (1, 6001, "+bebop+")");
    TestDatabase.execute("insert into INTEREST_PROFILE (ID, PROFILE_NAME) values (6001, 'Records')");
    TestDatabase.execute("insert into PROFILE_INTEREST (PROFILE_ID, IDX, CATEGORY_ID) values (6001, 0, "+jazz+"), (6001, 1, "+bebop+")");
    admin.post("/admin/deleteCategory.do", "cat", bebop);
    assertEquals("", TestDatabase.query("select ID from CATEGORY where ID = "+bebop));
    assertEquals("", TestDatabase.query("select ID from CATEGORY_LINK where "+bebop+" in (FROM_CATEGORY, TO_CATEGORY)"));
    assertEquals("", TestDatabase.query("select ID from CATEGORY_POSTING where CATEGORY_ID = "+bebop));
    // The profile keeps only its entry for the surviving category.
    assertEquals(jazz, TestDatabase.query("select CATEGORY_ID from PROFILE_INTEREST where PROFILE_ID = 6001"));
  }

  @Test
  public void theAppletPicksCategoriesThatAreThenPostedAndCounted() throws Exception {
    WebClient admin = new WebClient();
    admin.signIn("/admin/home.do", "user1", "password");
    String auth = newScheme(admin, "Walks");
    String hills = newTopLevelCategory(admin, auth, "Hills");
    admin.post("/admin/addCategoryLink.do", "term_id", hills, "LinkType", "NT", "NewCatName", "Peaks");
    String peaks = TestDatabase.query("select ID from CATEGORY where AUTHORITY_ID = "+auth+" and NAME = 'Peaks'");

    // The applet, as a page would hold it
    CategoryViewerApplet applet = new CategoryViewerApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      // Only service_url is answered, pointing the applet at the running application's term-link
      // service; every other parameter is null.
      public String getParameter(String name) { return name.equals("service_url") ? WebClient.BASE+"/getTermLinks.do" : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });
    // init builds the tree; the start, stop, start that follows must leave it usable.
    applet.init();
    // The page is left and shown again
    applet.start();
    applet.stop();
    applet.start();
    // The tree is expected as the view of the scroll pane that is the content pane's first
    // component.
    JTree tree = (JTree) ((JScrollPane) applet.getContentPane().getComponent(0)).getViewport().getView();
    // Each scheme shows a taxonomy branch and an alphabetical branch grouped by first letter, so
    // Peaks is also found under P.
    TreePath scheme = child(tree.getModel(), new TreePath(tree.getModel().getRoot()), "Walks");
    TreePath hills_path = child(tree.getModel(), child(tree.getModel(), scheme, "Subject Taxonomy"), "Hills");
    TreePath peaks_path = child(tree.getModel(), hills_path, "Peaks");
    assertNotNull(child(tree.getModel(), child(tree.getModel(), child(tree.getModel(), scheme, "A to Z Listing"), "P"), "Peaks"));
    // Selecting both paths makes the applet write their names and TERM ids, in the order given,
    // into the page's first form.
    tree.setSelectionPaths(new TreePath[] { hills_path, peaks_path });
    JSObject form = (JSObject) JSObject.getWindow(applet).eval("document.forms[0]");
    assertEquals("Hills, Peaks", ((JSObject) form.getMember("term_names")).getMember("value"));
    String term_ids = (String) ((JSObject) form.getMember("term_ids")).getMember("value");
    assertEquals("TERM:"+hills+",TERM:"+peaks, term_ids);

    // A service that answers with an error gives no children: the top is a leaf
    CategoryTreeModel broken = new CategoryTreeModel(WebClient.BASE+"/noSuchTerms.do", null);
    assertTrue(broken.isLeaf(broken.getRoot()));

    TestDatabase.execute("insert into RESOURCE (ID, RESOURCE_TYPE, TITLE, URL) values (6002, 'Generic', 'Fells', 'http://example.org/fells')");
    // Showing the scheme first makes processCategoryPostings return to this scheme page, as the
    // next assertion expects.
    admin.get("/admin/showAuthority.do?auth_id="+auth);
    String page = admin.post("/catalog/processCategoryPostings.do", "oid", "com.galmetro.ia.resources.GenericResourceHDO:6002",
                             "term_ids", term_ids, "posting_type", "Subject", "term_names", "Hills, Peaks");
    assertTrue(page.indexOf("<h2 id=\"authority\">Walks</h2>") > 0);
    // One Subject posting per term id, sorted by category id.
    assertEquals("Subject,"+hills+";Subject,"+peaks, TestDatabase.query("select t.AUTHORITY_CODE, p.CATEGORY_ID "
      +"from CATEGORY_POSTING p, CATEGORY t where p.POSTING_TYPE_ID = t.ID and p.RESOURCE_ID = 6002 order by p.CATEGORY_ID"));

    page = admin.get("/admin/analyseCategory.do?auth_id="+auth);
    assertTrue(page, page.indexOf("<td>Hills</td><td>Hills</td><td>1</td>") > 0);
    // analyseCategory is expected to leave each of the scheme's two categories with a
    // RESOURCE_COUNT of 1; replacing the row separator lets the two rows compare as 1,1.
    assertEquals("1,1", TestDatabase.query("select RESOURCE_COUNT from CATEGORY where AUTHORITY_ID = "+auth+" order by ID")
      .replace(';', ','));
  }

  /** The child of a node that the tree shows with this label, fetched from the web application. */
  private static TreePath child(TreeModel model, TreePath parent, String label) {
    // Scans the children in order and returns the first whose term equals the label. A missing
    // label fails the test, so the null return after fail is never reached.
    Object node = parent.getLastPathComponent();
    for ( int i=0; i<model.getChildCount(node); i++ ) {
      TermNode child = (TermNode) model.getChild(node, i);
      if ( child.getTerm().equals(label) ) {
        return parent.pathByAddingChild(child);
      }
    }
    fail("No "+label+" under "+node);
    return null;
  }
}
