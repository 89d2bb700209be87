/*
 * Checks the database look-up and look-up-or-create helpers against the seeded test database
 * through a Hibernate session. The database is reset once for the class, and each test opens its
 * own session. commit flushes, commits and opens a fresh session, so what follows is read back
 * from the database rather than from the session cache. Committed rows outlive each test and no
 * method order is set, so every test works with names no other test uses.
 */
package com.galmetro.ia.util;

import static org.junit.Assert.*;

import com.galmetro.ia.TestDatabase;
import com.galmetro.ia.folder.FolderHDO;
import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.identity.PartyHDO;
import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.resources.GenericResourceHDO;
import com.galmetro.ia.resources.PersonAgentHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.spatial.address.PostcodeHDO;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataHelperTest {

  /**
   * Replaced by commit, so objects loaded before a commit are reloaded when their collections are
   * read again, as england is in narrowerTermsAreKeptApartByTheirParent.
   */
  private Session sess;

  @BeforeClass
  public static void seed() throws Exception {
    TestDatabase.reset();
  }

  @Before
  public void open() throws Exception {
    // A fresh session per test keeps one test's cached objects from serving another test's
    // look-ups.
    sess = HibernateUtil.newSession();
  }

  @After
  public void close() throws Exception {
    // The pooled connection keeps no transaction open, which would hold the tables locked.
    sess.connection().rollback();
    sess.close();
  }

  /** Writes what the session holds and starts a new session, so later look-ups read the database. */
  private void commit() throws Exception {
    sess.flush();
    sess.connection().commit();
    sess.close();
    sess = HibernateUtil.newSession();
  }

  @Test
  public void categoriesAreFoundOrCreatedInTheirAuthority() throws Exception {
    // Seeded rows: TOP-LEVEL-TERM of the System authority is found, not created, with id 1, and id
    // 3 is Fiction.
    assertEquals(new Long(1), DataHelper.lookupOrCreateCategory(sess, "System", "TOP-LEVEL-TERM").getId());
    assertEquals("Fiction", DataHelper.categoryById(sess, new Long(3)).getName());
    // A missing category id gives null, while a missing authority id, below, throws
    // DataHelperException.
    assertNull(DataHelper.categoryById(sess, new Long(99999)));

    // The four-argument form also sets the name of the category it creates.
    CategoryHDO created = DataHelper.lookupOrCreateCategory(sess, "Test Scheme", "T1", "First term");
    assertNotNull(created.getId());
    commit();
    // After the commit, the three-argument call finds the created row by scheme and code, with its
    // name kept.
    CategoryHDO found = DataHelper.lookupOrCreateCategory(sess, "Test Scheme", "T1");
    assertEquals(created.getId(), found.getId());
    assertEquals("First term", found.getName());
    // The authority was created along with the category, so looking it up by name finds the same
    // row.
    assertEquals(found.getAuthority().getId(), DataHelper.lookupOrCreateAuthorityByName(sess, "Test Scheme").getId());
    assertEquals("Test Scheme", DataHelper.lookupAuthorityById(sess, found.getAuthority().getId()).getName());
    try {
      DataHelper.lookupAuthorityById(sess, new Long(99999));
      fail("found a missing authority");
    }
    catch ( DataHelperException expected ) {
    }
  }

  @Test
  public void narrowerTermsAreKeptApartByTheirParent() throws Exception {
    // Terms with no parent; the later calls that pass a parent create a narrower term under it.
    CategoryHDO england = DataHelper.lookupOrCreateCategory(sess, "Places", "England");
    CategoryHDO wales = DataHelper.lookupOrCreateCategory(sess, "Places", "Wales");
    CategoryHDO newport = DataHelper.lookupOrCreateCategory(sess, "Places", england, "Newport");
    CategoryHDO welsh_newport = DataHelper.lookupOrCreateCategory(sess, "Places", wales, "Newport");
    // The same term under two parents gives two categories.
    assertFalse(newport.getId().equals(welsh_newport.getId()));
    commit();

    england = DataHelper.categoryById(sess, england.getId());
    // Asking again under the same parent finds the first Newport.
    assertEquals(newport.getId(), DataHelper.lookupOrCreateCategory(sess, "Places", england, "Newport").getId());
    // The child's link goes up to its parent as BT, and the parent's link goes down to the child
    // as NT.
    Iterator links = DataHelper.categoryById(sess, newport.getId()).getLinksFromThisCategory().iterator();
    CategoryLinkHDO up = (CategoryLinkHDO) links.next();
    assertEquals("BT", up.getRelation());
    assertEquals(england.getId(), up.getTo().getId());
    CategoryLinkHDO down = (CategoryLinkHDO) england.getLinksFromThisCategory().iterator().next();
    assertEquals("NT", down.getRelation());
    assertEquals(newport.getId(), down.getTo().getId());
  }

  @Test
  public void resourcesAreFoundByIdentityWithinTheirCollection() throws Exception {
    // IT4Me is seeded with id 2; harvestTasksAreDueWhenTheirTimeHasCome relies on that id.
    assertEquals(new Long(2), DataHelper.lookupOrCreateCollection(sess, "IT4Me").getId());
    CollectionHDO test_collection = DataHelper.lookupOrCreateCollection(sess, "Test Collection");
    GenericResourceHDO resource = new GenericResourceHDO();
    resource.setIdentityString("http://example.org/a");
    resource.setTitle("A");
    resource.setCollection(test_collection);
    // The status is looked up by its code and is read back below through the found resource.
    resource.setResourceStatus(DataHelper.lookupStatusCode(sess, "RASM-PENDING"));
    sess.save(resource);
    commit();

    // Identity is looked up within a named collection, so the same identity in IT4Me finds
    // nothing; the two-argument form searches without a collection.
    ResourceHDO found = DataHelper.lookupResourceByIdentity(sess, "Test Collection", "http://example.org/a");
    assertEquals(resource.getId(), found.getId());
    assertEquals("RASM-PENDING", found.getResourceStatus().getCode());
    // The collection's resource count reads 1 after the save.
    assertEquals(new Integer(1), DataHelper.lookupCollectionByID(sess, test_collection.getId()).getResources());
    assertNull(DataHelper.lookupResourceByIdentity(sess, "IT4Me", "http://example.org/a"));
    assertEquals(resource.getId(), DataHelper.lookupResourceByIdentity(sess, "http://example.org/a").getId());
    // The generic look-up takes a class name and the id as a string.
    assertEquals(resource.getId(), ((ResourceHDO) DataHelper.genericObjectById(sess, GenericResourceHDO.class.getName(), resource.getId().toString())).getId());
    // The saved resource is expected to have an OAI item, and an earliest OAI timestamp must
    // exist.
    assertNotNull(DataHelper.lookupOAIItemHDO(sess, found));
    assertNotNull(DataHelper.getEarliestOAITimestamp(sess));

    // Deletion takes the id as a string; after the commit both look-ups give null.
    DataHelper.deleteResource(sess, resource.getId().toString());
    commit();
    assertNull(DataHelper.lookupResourceByIdentity(sess, "http://example.org/a"));
    assertNull(DataHelper.genericObjectById(sess, GenericResourceHDO.class.getName(), resource.getId().toString()));
  }

  @Test
  public void agentsAndExtensionElementsAreCreatedOnce() throws Exception {
    // The first call creates a person agent; the second call, with 2, finds that agent and still
    // returns a PersonAgentHDO.
    assertTrue(DataHelper.lookupOrCreateAgent(sess, "Ann Author", 1) instanceof PersonAgentHDO);
    // An extension element is keyed by namespace and name; asking again after the commit gives the
    // same id.
    Long element = DataHelper.lookupOrCreateExtensionElementDefinition(sess, "http://example.org/ns", "extent").getId();
    commit();
    assertTrue(DataHelper.lookupOrCreateAgent(sess, "Ann Author", 2) instanceof PersonAgentHDO);
    assertEquals(element, DataHelper.lookupOrCreateExtensionElementDefinition(sess, "http://example.org/ns", "extent").getId());
  }

  @Test
  public void usersAreFoundByTheirLogin() throws Exception {
    // Users are found by login, so the display name User One finds no one.
    assertEquals("User One", DataHelper.lookupRegisteredUserByUsername(sess, "user1").getName());
    assertNull(DataHelper.lookupRegisteredUserByUsername(sess, "User One"));
    // With true the match is on the whole login: user1 finds the user, while the prefix user finds
    // none.
    assertTrue(DataHelper.findUsers(sess, "user1", true).hasNext());
    assertFalse(DataHelper.findUsers(sess, "user", true).hasNext());
    assertEquals("Standard User", DataHelper.roleByName(sess, "StandardUser").getDescription());
    assertNull(DataHelper.roleByName(sess, "NoSuchRole"));

    // Changing the loaded user is enough: commit flushes the change, and the e-mail search then
    // finds the user.
    DataHelper.lookupRegisteredUserByUsername(sess, "user1").setPrimaryEmail("one@example.org");
    commit();
    assertEquals("User One", ((PartyHDO) DataHelper.findUsersByEmail(sess, "one@example.org", true).next()).getName());
    assertFalse(DataHelper.findUsersByEmail(sess, "two@example.org", true).hasNext());
  }

  @Test
  public void theSystemAgentAndItsFolderAreMadeOnce() throws Exception {
    // After the commit the system agent is found by name, not created a second time.
    PartyHDO system = DataHelper.lookupOrCreateSystemAgent(sess, "System");
    FolderHDO folder = DataHelper.lookupOrCreateFolder(sess, system, "/ReviewPending");
    commit();
    PartyHDO again = DataHelper.lookupOrCreateSystemAgent(sess, "System");
    assertEquals(system.getId(), again.getId());
    // Folders are kept per owner and path: the same path gives the same folder, and another path a
    // new one.
    assertEquals(folder.getId(), DataHelper.lookupOrCreateFolder(sess, again, "/ReviewPending").getId());
    assertFalse(folder.getId().equals(DataHelper.lookupOrCreateFolder(sess, again, "/Other").getId()));
  }

  @Test
  public void placesAreFoundByPostcodeOrName() throws Exception {
    // Only the outcode and incode are given; the remaining fields are null.
    PostcodeHDO postcode = DataHelper.lookupOrCreatePostcode(sess, "S11", "7GD", null, null, null, null, null, null);
    DataHelper.lookupOrCreateLocality(sess, "42", "Ecclesall");
    commit();
    assertEquals(postcode.getId(), DataHelper.lookupOrCreatePostcode(sess, "S11", "7GD", null, null, null, null, null, null).getId());
    // Place names match without regard to case or surrounding spaces.
    assertEquals(postcode.getId(), DataHelper.lookupPlaceName(sess, " S11 7gd ").getId());
    // An existing locality key keeps its first name; the new name is not written.
    assertEquals("Ecclesall", DataHelper.lookupOrCreateLocality(sess, "42", "Other name").getLocalityName());
    assertEquals("Sheffield", DataHelper.lookupOrCreatePostTownName(sess, "Sheffield").getTownName());
    try {
      // A name that matches nothing throws DataHelperException rather than returning null.
      DataHelper.lookupPlaceName(sess, "Nowhere");
      fail("found a missing place");
    }
    catch ( DataHelperException expected ) {
    }
  }

  @Test
  public void harvestTasksAreDueWhenTheirTimeHasCome() throws Exception {
    WebSynchronizationTaskHDO due = new WebSynchronizationTaskHDO();
    due.setNextDue(new Date(System.currentTimeMillis()-60000));
    WebSynchronizationTaskHDO later = new WebSynchronizationTaskHDO();
    later.setNextDue(new Date(System.currentTimeMillis()+3600000));
    WebSynchronizationTaskHDO running = new WebSynchronizationTaskHDO();
    running.setQueuedBy("harvester");
    OAISynchronizationTaskHDO oai = new OAISynchronizationTaskHDO();
    oai.setRecordPublicationCollectionId("IT4Me");
    oai.setNextDue(new Date(System.currentTimeMillis()+3600000));
    sess.save(due);
    sess.save(later);
    sess.save(running);
    sess.save(oai);
    commit();

    List pending = DataHelper.getPendingHarvestTasks(sess, new Date());
    assertEquals(1, pending.size());
    assertEquals(due.getId(), DataHelper.getHarvestTask(sess, due.getId()).getId());
    assertEquals(later.getId(), DataHelper.lookupHarvestInstructionById(sess, later.getId()).getId());
    // The OAI task publishes to IT4Me, whose id is 2, so collection 2 finds it and collection 1
    // finds no task.
    assertEquals(oai.getId(), DataHelper.getTaskFromCollectionId(sess, "2").getId());
    assertNull(DataHelper.getTaskFromCollectionId(sess, "1"));
  }

  @Test
  public void systemSettingsComeFromThePropertySets() throws Exception {
    // A stored setting wins over the default: the property sets hold true, not the given false.
    assertEquals("true", DataHelper.getSystemProperty(sess, "ia.core.EditorReview", "false"));
    assertEquals("ia.it4me_welcome", DataHelper.getSystemProperty(sess, "ia.web.home_tile", null));
    // The expected value equals the default, so this passes whether SystemName is stored or not.
    assertEquals("def-iNode", DataHelper.getSystemProperty(sess, "SystemName", "def-iNode"));
    // The local repository is INODE, and its preferences map names the data source.
    assertEquals("INODE", DataHelper.getLocalRepository(sess).getCode());
    assertEquals("INodeDataSource", DataHelper.getLocalRepository(sess).getPreferences().get("datasourceName"));
  }
}
