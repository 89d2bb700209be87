/*
 * Finds persistent objects through a caller's Hibernate session, and the lookupOrCreate methods
 * make and save an object when no match exists. Most public methods go through four private
 * helpers: find runs a query with positional typed parameters, first keeps its first row, get
 * loads by id, and save stores an object. Each helper wraps a HibernateException in a
 * DataHelperException that names the query, class or object. The class keeps no state, so the
 * session and its transaction belong wholly to the caller. Each category lookup first resolves or
 * creates its authority by name, then searches within that authority's id.
 */
package com.galmetro.ia.util;

import com.galmetro.ia.folder.FolderHDO;
import com.galmetro.ia.harvest.SynchronizationTaskHDO;
import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.identity.AuthenticationDetailsHDO;
import com.galmetro.ia.identity.ContentItemHDO;
import com.galmetro.ia.identity.PartyHDO;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.identity.RoleHDO;
import com.galmetro.ia.identity.SystemAgentHDO;
import com.galmetro.ia.oai.OAIItemHDO;
import com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO;
import com.galmetro.ia.profile.InterestProfileHDO;
import com.galmetro.ia.researcher.ResearcherDataHDO;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.resources.ExtensionElementDefHDO;
import com.galmetro.ia.resources.OrganisationAgentHDO;
import com.galmetro.ia.resources.PersonAgentHDO;
import com.galmetro.ia.resources.ResAgentHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.semantics.AuthorityHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.spatial.address.LocalityNameHDO;
import com.galmetro.ia.spatial.address.PlaceHDO;
import com.galmetro.ia.spatial.address.PostTownNameHDO;
import com.galmetro.ia.spatial.address.PostcodeHDO;
import com.galmetro.ia.spatial.address.ThoroughfareNameHDO;
import com.galmetro.ia.state_model.StatusCodeHDO;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.type.Type;

import org.dallanex.search.provider.iface.SearchServiceDescriptionDBO;

/**
 * Look-ups over the persistent classes. Every method works in the session it is given; what a
 * lookupOrCreate method creates is saved in that session, so it has its id at once, and is
 * written at the caller's next flush.
 */
public class DataHelper {

  /**
   * The search provider that searches this product's own database.
   */
  private static final String LOCAL_SEARCH_PROVIDER = "org.dallanex.search.provider.jdbc.JDBCSearchable";

  /**
   * Values and types pair up by index, so both arrays must have the same length and order. For
   * example, one String parameter needs { name } with { Hibernate.STRING }.
   */
  private static List find(Session sess, String query, Object[] values, Type[] types) throws DataHelperException {
    try {
      return sess.find(query, values, types);
    }
    catch ( HibernateException he ) {
      throw new DataHelperException("Problem running "+query, he);
    }
  }

  /**
   * The first result of the query, or null when there is none.
   */
  private static Object first(Session sess, String query, Object[] values, Type[] types) throws DataHelperException {
    // For a query with no order by, the row that comes first is whatever the database returns
    // first. So when several rows match, which one is picked is not fixed.
    List l = find(sess, query, values, types);
    return l.size() > 0 ? l.get(0) : null;
  }

  private static Object get(Session sess, Class c, Serializable id) throws DataHelperException {
    try {
      // A null id yields null without touching the session. This is how lookupAuthorityById and
      // lookupResearcherData turn a null id into their own not-found error.
      return id == null ? null : sess.get(c, id);
    }
    catch ( HibernateException he ) {
      throw new DataHelperException("Problem loading "+c.getName()+":"+id, he);
    }
  }

  private static Object save(Session sess, Object o) throws DataHelperException {
    try {
      // Saving in the session gives the object its id at once. The same object is returned so that
      // callers can cast and return it in one step.
      sess.save(o);
      return o;
    }
    catch ( HibernateException he ) {
      throw new DataHelperException("Problem saving "+o, he);
    }
  }

  // ---------------------------------------------------------------- categories and authorities

  public static CategoryHDO categoryById(Session sess, Long id) throws DataHelperException {
    return (CategoryHDO) get(sess, CategoryHDO.class, id);
  }

  public static AuthorityHDO lookupAuthorityById(Session sess, Long id) throws DataHelperException {
    AuthorityHDO result = (AuthorityHDO) get(sess, AuthorityHDO.class, id);
    // Unlike categoryById, a missing authority is an error here. A null id also ends up here,
    // giving the message "No authority with id null".
    if ( result == null ) {
      throw new DataHelperException("No authority with id "+id);
    }
    return result;
  }

  /**
   * The browse entry points: the categories linked IS-A to System's TOP-LEVEL-TERM, by name; only
   * those of one scheme when authority_id is not null.
   */
  public static List lookupTopLevelCategories(Session sess, Long authority_id) throws DataHelperException {
    // Rows are categories that have an outgoing IS-A link to the category coded TOP-LEVEL-TERM in
    // the authority named System. Only the from side of each link is selected.
    String query = "select c from c in class com.galmetro.ia.semantics.CategoryHDO join c.linksFromThisCategory l "
      +"where l.relation = ? and l.to.authorityCode = ? and l.to.authority.name = ?";
    // The sort is appended last in both branches, so the authority filter goes into the where
    // clause before order by. When authority_id is 7, the query gains "and c.authority.id = ?" and
    // a fourth parameter of type Long.
    if ( authority_id == null ) {
      return find(sess, query+" order by c.name", new Object[] { "IS-A", "TOP-LEVEL-TERM", "System" },
        new Type[] { Hibernate.STRING, Hibernate.STRING, Hibernate.STRING });
    }
    return find(sess, query+" and c.authority.id = ? order by c.name", new Object[] { "IS-A", "TOP-LEVEL-TERM", "System", authority_id },
      new Type[] { Hibernate.STRING, Hibernate.STRING, Hibernate.STRING, Hibernate.LONG });
  }

  public static AuthorityHDO lookupOrCreateAuthorityByName(Session sess, String name) throws DataHelperException {
    // The name acts as the natural key. A new authority gets the name as its description too, so
    // "Places" gives name "Places" and description "Places".
    AuthorityHDO result = (AuthorityHDO) first(sess, "from a in class com.galmetro.ia.semantics.AuthorityHDO where a.name = ?",
      new Object[] { name }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      result = (AuthorityHDO) save(sess, new AuthorityHDO(name, name));
    }
    return result;
  }

  public static CategoryHDO lookupOrCreateCategory(Session sess, String authority_name, String code) throws DataHelperException {
    // The code doubles as the display name, used only if the category has to be created.
    return lookupOrCreateCategory(sess, authority_name, code, code);
  }

  /**
   * Finds the category by its code within the named authority; a new one gets the given name.
   */
  public static CategoryHDO lookupOrCreateCategory(Session sess, String authority_name, String code, String name) throws DataHelperException {
    // Resolving or creating the authority first guarantees an id to filter by. With an unknown
    // authority name, the category query then finds nothing and the new category is made under the
    // new authority.
    AuthorityHDO authority = lookupOrCreateAuthorityByName(sess, authority_name);
    CategoryHDO result = (CategoryHDO) first(sess,
      "from c in class com.galmetro.ia.semantics.CategoryHDO where c.authority.id = ? and c.authorityCode = ?",
      new Object[] { authority.getId(), code }, new Type[] { Hibernate.LONG, Hibernate.STRING });
    if ( result == null ) {
      result = (CategoryHDO) save(sess, new CategoryHDO(authority, code, name));
    }
    return result;
  }

  /**
   * Finds the term among the narrower terms of parent; a new term is linked to its parent both
   * ways (BT up, NT down).
   */
  public static CategoryHDO lookupOrCreateCategory(Session sess, String authority_name, CategoryHDO parent, String term) throws DataHelperException {
    AuthorityHDO authority = lookupOrCreateAuthorityByName(sess, authority_name);
    // A term is matched through its BT link to parent and by name, not by code, within the
    // authority. Because the query uses parent.getId(), parent must already hold an id.
    CategoryHDO result = (CategoryHDO) first(sess,
      "select l.from from l in class com.galmetro.ia.semantics.CategoryLinkHDO where l.to.id = ? and l.relation = 'BT' and l.from.authority.id = ? and l.from.name = ?",
      new Object[] { parent.getId(), authority.getId(), term }, new Type[] { Hibernate.LONG, Hibernate.LONG, Hibernate.STRING });
    if ( result == null ) {
      // The new term uses term as both its code and its name.
      result = (CategoryHDO) save(sess, new CategoryHDO(authority, term, term));
      // Each link is saved as its own row, one in each direction, so that both BT and NT searches
      // find the pair.
      CategoryLinkHDO up = new CategoryLinkHDO(result, parent, "BT");
      CategoryLinkHDO down = new CategoryLinkHDO(parent, result, "NT");
      save(sess, up);
      save(sess, down);
      // Adding the links to the in-memory collections lets code holding these same objects in this
      // session see the links without reloading them.
      result.getLinksFromThisCategory().add(up);
      parent.getLinksFromThisCategory().add(down);
    }
    return result;
  }

  /**
   * Returns null for an unknown code. Nothing is created here.
   */
  public static StatusCodeHDO lookupStatusCode(Session sess, String code) throws DataHelperException {
    return (StatusCodeHDO) first(sess, "from s in class com.galmetro.ia.state_model.StatusCodeHDO where s.code = ?",
      new Object[] { code }, new Type[] { Hibernate.STRING });
  }

  // ---------------------------------------------------------------- collections and resources

  public static CollectionHDO lookupOrCreateCollection(Session sess, String name) throws DataHelperException {
    // Collections are matched by name alone, and a new one is built from that name.
    CollectionHDO result = (CollectionHDO) first(sess, "from c in class com.galmetro.ia.resources.CollectionHDO where c.name = ?",
      new Object[] { name }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      result = (CollectionHDO) save(sess, new CollectionHDO(name));
    }
    return result;
  }

  public static CollectionHDO lookupCollectionByID(Session sess, Long id) throws DataHelperException {
    return (CollectionHDO) get(sess, CollectionHDO.class, id);
  }

  public static ResourceHDO lookupResourceByIdentity(Session sess, String collection_name, String identity) throws DataHelperException {
    // The identity string is matched together with the collection's name. The one-argument form
    // below searches every collection and returns the first match.
    return (ResourceHDO) first(sess,
      "from r in class com.galmetro.ia.resources.ResourceHDO where r.identityString = ? and r.collection.name = ?",
      new Object[] { identity, collection_name }, new Type[] { Hibernate.STRING, Hibernate.STRING });
  }

  public static ResourceHDO lookupResourceByIdentity(Session sess, String identity) throws DataHelperException {
    return (ResourceHDO) first(sess, "from r in class com.galmetro.ia.resources.ResourceHDO where r.identityString = ?",
      new Object[] { identity }, new Type[] { Hibernate.STRING });
  }

  public static void deleteResource(Session sess, String id) throws DataHelperException {
    // The id comes in as text, so a non-numeric value throws NumberFormatException before the
    // session is used. An id with no resource is ignored without error.
    Object resource = get(sess, ResourceHDO.class, Long.valueOf(id));
    if ( resource != null ) {
      try {
        sess.delete(resource);
      }
      catch ( HibernateException he ) {
        throw new DataHelperException("Problem deleting resource "+id, he);
      }
    }
  }

  /**
   * Loads an object of the named class by the text of its id, which is made a Long when the
   * class has a Long id. Null when there is no such object.
   */
  public static Object genericObjectById(Session sess, String class_name, String id) throws DataHelperException {
    try {
      Class c = Class.forName(class_name);
      Serializable key = id;
      // The session factory's mapping metadata gives the id type. For example, ResourceHDO with
      // "42" is loaded by the Long 42, while RoleHDO, which roleByName loads by a String name, is
      // loaded by the text as given.
      if ( sess.getSessionFactory().getClassMetadata(c).getIdentifierType().getReturnedClass() == Long.class ) {
        key = Long.valueOf(id);
      }
      return get(sess, c, key);
    }
    catch ( ClassNotFoundException cnfe ) {
      throw new DataHelperException("No class "+class_name, cnfe);
    }
    catch ( HibernateException he ) {
      throw new DataHelperException("No mapping for "+class_name, he);
    }
  }

  public static ResAgentHDO lookupOrCreateAgent(Session sess, String name, int type) throws DataHelperException {
    // The name search covers every agent subclass, so an existing agent is returned whatever its
    // kind, and type matters only when creating. A type of 1 makes a PersonAgentHDO, 2 makes an
    // OrganisationAgentHDO, and any other value makes a plain ResAgentHDO.
    ResAgentHDO result = (ResAgentHDO) first(sess, "from a in class com.galmetro.ia.resources.ResAgentHDO where a.name = ?",
      new Object[] { name }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      result = type == 1 ? new PersonAgentHDO() : ( type == 2 ? new OrganisationAgentHDO() : new ResAgentHDO() );
      result.setName(name);
      // The return value of save is not needed, because save hands back the same object.
      save(sess, result);
    }
    return result;
  }

  public static ExtensionElementDefHDO lookupOrCreateExtensionElementDefinition(Session sess, String namespace_uri, String element_name) throws DataHelperException {
    // A definition is identified by its namespace URI together with its element name. The same
    // element name under two namespaces gives two definitions.
    ExtensionElementDefHDO result = (ExtensionElementDefHDO) first(sess,
      "from e in class com.galmetro.ia.resources.ExtensionElementDefHDO where e.namespaceURI = ? and e.elementName = ?",
      new Object[] { namespace_uri, element_name }, new Type[] { Hibernate.STRING, Hibernate.STRING });
    if ( result == null ) {
      result = (ExtensionElementDefHDO) save(sess, new ExtensionElementDefHDO(namespace_uri, element_name));
    }
    return result;
  }

  // ---------------------------------------------------------------- places

  public static PostcodeHDO lookupOrCreatePostcode(Session sess, String outcode, String incode, String type, PostTownNameHDO post_town,
      LocalityNameHDO locality, ThoroughfareNameHDO thoroughfare, ThoroughfareNameHDO dependent_thoroughfare, Long delivery_point_count) throws DataHelperException {
    // Only the outcode and incode identify a postcode. If one exists, every other argument is
    // ignored and the stored values stay, so "AB1" plus "2CD" returns the existing row unchanged.
    PostcodeHDO result = (PostcodeHDO) first(sess,
      "from p in class com.galmetro.ia.spatial.address.PostcodeHDO where p.postcodeOutcode = ? and p.postcodeIncode = ?",
      new Object[] { outcode, incode }, new Type[] { Hibernate.STRING, Hibernate.STRING });
    if ( result == null ) {
      result = (PostcodeHDO) save(sess, new PostcodeHDO(outcode, incode, type, post_town, locality, thoroughfare, dependent_thoroughfare, delivery_point_count));
    }
    return result;
  }

  public static PostTownNameHDO lookupOrCreatePostTownName(Session sess, String town_name) throws DataHelperException {
    PostTownNameHDO result = (PostTownNameHDO) first(sess,
      "from t in class com.galmetro.ia.spatial.address.PostTownNameHDO where t.townName = ?",
      new Object[] { town_name }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      // Only the town name is set on a new row, and the other five constructor arguments are null.
      result = (PostTownNameHDO) save(sess, new PostTownNameHDO(null, null, town_name, null, null, null));
    }
    return result;
  }

  public static LocalityNameHDO lookupOrCreateLocality(Session sess, String paf_key, String name) throws DataHelperException {
    // The key is parsed before the query runs, so a malformed key fails even when the locality
    // exists. The name is stored only when a locality is created.
    Long key = pafKey(paf_key);
    LocalityNameHDO result = (LocalityNameHDO) first(sess,
      "from l in class com.galmetro.ia.spatial.address.LocalityNameHDO where l.PAFKey = ?",
      new Object[] { key }, new Type[] { Hibernate.LONG });
    if ( result == null ) {
      result = (LocalityNameHDO) save(sess, new LocalityNameHDO(key, name));
    }
    return result;
  }

  public static ThoroughfareNameHDO lookupOrCreateThoroughfareName(Session sess, String paf_key, String name) throws DataHelperException {
    Long key = pafKey(paf_key);
    // Thoroughfares are matched by PAF key only, the same as localities. A different name for a
    // known key leaves the stored name as it is.
    ThoroughfareNameHDO result = (ThoroughfareNameHDO) first(sess,
      "from t in class com.galmetro.ia.spatial.address.ThoroughfareNameHDO where t.PAFKey = ?",
      new Object[] { key }, new Type[] { Hibernate.LONG });
    if ( result == null ) {
      result = (ThoroughfareNameHDO) save(sess, new ThoroughfareNameHDO(key, name));
    }
    return result;
  }

  /**
   * A PAF key as the import files give it, where numbers are read as decimals ("42.0").
   */
  private static Long pafKey(String paf_key) throws DataHelperException {
    try {
      // Parsing as a double and casting drops any fraction, so " 42.0 " gives 42 and "42.9" also
      // gives 42. A value beyond the long range is held at Long.MAX_VALUE by the cast.
      return new Long((long) Double.parseDouble(paf_key.trim()));
    }
    catch ( NumberFormatException nfe ) {
      throw new DataHelperException("Not a PAF key: "+paf_key, nfe);
    }
  }

  /**
   * Finds a place by its name, trimmed and lower-cased; a name that no place has is an error.
   */
  public static PlaceHDO lookupPlaceName(Session sess, String name) throws DataHelperException {
    // The lookup value is trimmed and lower-cased first, so "  Market Town " is searched as
    // "market town". Unlike the lookupOrCreate methods, nothing is created here.
    PlaceHDO result = (PlaceHDO) first(sess,
      "from p in class com.galmetro.ia.spatial.address.PlaceHDO where p.normalisedPlaceName = ?",
      new Object[] { name.trim().toLowerCase() }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      throw new DataHelperException("Unknown place "+name);
    }
    return result;
  }

  // ---------------------------------------------------------------- users

  /**
   * The user that signs in with this login name, or null.
   */
  public static RegisteredUserHDO lookupRegisteredUserByUsername(Session sess, String username) throws DataHelperException {
    // The login name is the primary key of the authentication details, so this is a load by id
    // rather than a query. A user with no details cannot be found this way.
    AuthenticationDetailsHDO details = (AuthenticationDetailsHDO) get(sess, AuthenticationDetailsHDO.class, username);
    return details == null ? null : details.getUser();
  }

  /**
   * The logins with this name (exact match), or those that begin with it.
   */
  public static Iterator findUsers(Session sess, String username, boolean exact) throws DataHelperException {
    // With exact false, "ann" becomes the LIKE pattern "ann%". The iterator yields
    // AuthenticationDetailsHDO objects, not users, and walks a list that is fully loaded before
    // the first item is read.
    return find(sess, "from a in class com.galmetro.ia.identity.AuthenticationDetailsHDO where a.username "+( exact ? "= ?" : "like ?" ),
      new Object[] { exact ? username : username+"%" }, new Type[] { Hibernate.STRING }).iterator();
  }

  /**
   * The users with this e-mail address (exact match), or those whose address begins with it.
   */
  public static Iterator findUsersByEmail(Session sess, String email, boolean exact) throws DataHelperException {
    // With exact false, "ann" becomes the LIKE pattern "ann%". Unlike findUsers, this yields
    // RegisteredUserHDO objects matched on their primary address.
    return find(sess, "from u in class com.galmetro.ia.identity.RegisteredUserHDO where u.primaryEmail "+( exact ? "= ?" : "like ?" ),
      new Object[] { exact ? email : email+"%" }, new Type[] { Hibernate.STRING }).iterator();
  }

  public static RoleHDO roleByName(Session sess, String name) throws DataHelperException {
    // A role's name is its id, so this loads by key and returns null for an unknown name.
    return (RoleHDO) get(sess, RoleHDO.class, name);
  }

  public static InterestProfileHDO lookupProfileById(Session sess, Long id) throws DataHelperException {
    return (InterestProfileHDO) get(sess, InterestProfileHDO.class, id);
  }

  public static ResearcherDataHDO lookupResearcherData(Session sess, Long id) throws DataHelperException {
    ResearcherDataHDO result = (ResearcherDataHDO) get(sess, ResearcherDataHDO.class, id);
    // A null id also reaches this error, because get returns null for it.
    if ( result == null ) {
      throw new DataHelperException("No researcher with id "+id);
    }
    return result;
  }

  public static ContentItemHDO lookupContentItemById(Session sess, Long id) throws DataHelperException {
    return (ContentItemHDO) get(sess, ContentItemHDO.class, id);
  }

  public static PartyHDO lookupOrCreateSystemAgent(Session sess, String name) throws DataHelperException {
    // Only SystemAgentHDO rows are searched, so another party with the same name is not returned,
    // and a new system agent is made instead.
    PartyHDO result = (PartyHDO) first(sess, "from a in class com.galmetro.ia.identity.SystemAgentHDO where a.name = ?",
      new Object[] { name }, new Type[] { Hibernate.STRING });
    if ( result == null ) {
      result = (PartyHDO) save(sess, new SystemAgentHDO(name));
    }
    return result;
  }

  public static FolderHDO lookupOrCreateFolder(Session sess, PartyHDO owner, String path) throws DataHelperException {
    // A folder is identified by its owner together with the path, which is stored as its name. The
    // owner must already hold an id.
    FolderHDO result = (FolderHDO) first(sess, "from f in class com.galmetro.ia.folder.FolderHDO where f.owner.id = ? and f.name = ?",
      new Object[] { owner.getId(), path }, new Type[] { Hibernate.LONG, Hibernate.STRING });
    if ( result == null ) {
      result = (FolderHDO) save(sess, new FolderHDO(owner, path));
    }
    return result;
  }

  // ---------------------------------------------------------------- harvesting

  /**
   * The tasks that nobody is running and whose time has come (or that have never run).
   */
  public static List getPendingHarvestTasks(Session sess, Date now) throws DataHelperException {
    // A task whose queuedBy is set is skipped whatever its due time. With now at 12:00, tasks due
    // at 11:59 or at exactly 12:00 are returned, and one due at 12:01 is not.
    return find(sess, "from t in class com.galmetro.ia.harvest.SynchronizationTaskHDO where t.queuedBy is null and ( t.nextDue is null or t.nextDue <= ? )",
      new Object[] { now }, new Type[] { Hibernate.TIMESTAMP });
  }

  public static SynchronizationTaskHDO getHarvestTask(Session sess, Long id) throws DataHelperException {
    return (SynchronizationTaskHDO) get(sess, SynchronizationTaskHDO.class, id);
  }

  public static WebSynchronizationTaskHDO lookupHarvestInstructionById(Session sess, Long id) throws DataHelperException {
    return (WebSynchronizationTaskHDO) get(sess, WebSynchronizationTaskHDO.class, id);
  }

  /**
   * The OAI harvest task that fills the collection with this id; tasks name their collection.
   */
  public static OAISynchronizationTaskHDO getTaskFromCollectionId(Session sess, String collection_id) throws DataHelperException {
    // A non-numeric id throws NumberFormatException. An unknown id returns null without running
    // the task query.
    CollectionHDO collection = lookupCollectionByID(sess, Long.valueOf(collection_id));
    if ( collection == null ) {
      return null;
    }
    // The match compares the collection's name, even though the task property is named as an id.
    return (OAISynchronizationTaskHDO) first(sess,
      "from t in class com.galmetro.ia.oai_harvest.data.OAISynchronizationTaskHDO where t.recordPublicationCollectionId = ?",
      new Object[] { collection.getName() }, new Type[] { Hibernate.STRING });
  }

  // ---------------------------------------------------------------- OAI repository

  public static OAIItemHDO lookupOAIItemHDO(Session sess, Object referant) throws DataHelperException {
    try {
      // getIdentifier needs referant to be attached to this session, and its HibernateException is
      // wrapped below. Only OAIResourceItemHDO rows are searched, and the result is returned as
      // the OAIItemHDO supertype.
      return (OAIItemHDO) first(sess, "from i in class com.galmetro.ia.oai.OAIResourceItemHDO where i.resource.id = ?",
        new Object[] { sess.getIdentifier(referant) }, new Type[] { Hibernate.LONG });
    }
    catch ( HibernateException he ) {
      throw new DataHelperException("Problem finding the OAI item of "+referant, he);
    }
  }

  public static Timestamp getEarliestOAITimestamp(Session sess) throws DataHelperException {
    // The aggregate yields one row, which holds null when there are no items, so the method
    // returns null rather than failing.
    return (Timestamp) first(sess, "select min(i.createTimestamp) from i in class com.galmetro.ia.oai.OAIItemHDO", new Object[0], new Type[0]);
  }

  // ---------------------------------------------------------------- system settings

  /**
   * The value of a system property in any property set, or default_value when none holds it.
   */
  public static String getSystemProperty(Session sess, String key, String default_value) throws DataHelperException {
    // Sets are read in id order, and the first set that contains the key wins, even when it maps
    // the key to null. For example, if set 1 lacks "k" and set 2 holds "k" = "v", the result is
    // "v".
    Iterator i = find(sess, "from s in class com.galmetro.ia.util.PropertySetHDO order by s.id", new Object[0], new Type[0]).iterator();
    while ( i.hasNext() ) {
      PropertySetHDO set = (PropertySetHDO) i.next();
      if ( set.getProperties().containsKey(key) ) {
        // The cast relies on property values being strings.
        return (String) set.getProperties().get(key);
      }
    }
    return default_value;
  }

  /**
   * The repository that the search engine searches in this product's own database.
   */
  public static SearchServiceDescriptionDBO getLocalRepository(Session sess) throws DataHelperException {
    // Repository rows are picked by their provider class name. The method returns null when no
    // repository uses the local provider.
    return (SearchServiceDescriptionDBO) first(sess,
      "from r in class org.dallanex.search.provider.iface.SearchServiceDescriptionDBO where r.className = ?",
      new Object[] { LOCAL_SEARCH_PROVIDER }, new Type[] { Hibernate.STRING });
  }

}
