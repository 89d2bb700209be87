/*
 * Defines the abstract persistent base for catalogue resources: descriptive metadata such as
 * title, rights, dates, category links and related sets, exposed through getters and setters, plus
 * Hibernate Lifecycle callbacks. When Hibernate saves, updates or deletes the entity, the matching
 * callback reports the event to OAIHelper through the same session. On delete, the callback also
 * removes folder entries that point at the resource. A protected changed flag is raised by four
 * setters and lowered by onLoad, and by the other callbacks once their tracking succeeds.
 * Collection fields start empty and are handed out and replaced by reference, so callers share
 * them with the entity.
 */
package com.galmetro.ia.resources;

import com.galmetro.ia.identity.PartyHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.LanguageHDO;
import com.galmetro.ia.state_model.StatusCodeHDO;

/**
 * Being abstract, only subclasses are ever instantiated; onDelete uses getClass(), so each
 * subclass finds only the folder entries recorded under its own concrete class.
 */
public abstract class ResourceHDO 
    implements 
        net.sf.hibernate.Lifecycle,
        com.galmetro.ia.metadata.CategorisedResource {
	
  protected void finalize() {
  }

  /**
   * onDelete binds this as the id parameter of its folder-item query, alongside the runtime class.
   */
  private Long id;
  private String title;
  private String description;
  private String identity_string;
  /**
   * Within this class it is only read by onDelete's log line.
   */
  private Long resource_version;
  /**
   * Starts as an empty set so the getter returns a usable collection before anything is assigned;
   * the setter replaces the reference rather than copying the elements.
   */
  private java.util.Set category_postings = new java.util.HashSet();
  
  // @TODO Add meaningful publishing status codes
  public static java.lang.Long PUB_STATUS_NOT_VISIBLE = new Long(0);
  public static java.lang.Long PUB_STATUS_VISIBLE     = new Long(1);
  public static java.lang.Long PUB_STATUS_DELETED     = new Long(2);

  // @TODO - Add meaningful review status codes
  public static java.lang.Long REVIEW_STATUS_PENDING_AUTO_CLASSN=new Long(0);
  public static java.lang.Long REVIEW_STATUS_PENDING_REVIEW=new Long(1);
  public static java.lang.Long REVIEW_STATUS_OK=new Long(2);
  public static java.lang.Long REVIEW_STATUS_PENDING_DELETE=new Long(3);

  /**
   * Values for record_status; a new instance starts as OPEN, and setRecordStatus does not check
   * against these.
   */
  public static String RECORD_STATUS_OPEN    = "OPEN";
  public static String RECORD_STATUS_LOCKED  = "LOCKED";
  public static String RECORD_STATUS_DELETED = "DELETED";

  private java.util.List availability = new java.util.ArrayList();
  private java.util.List attachments = new java.util.ArrayList();

  /**
   * Set true only by setTitle, setDescription, setPrimaryLanguage and setRights; every other
   * setter leaves it alone. onLoad clears it, and onSave, onUpdate and onDelete clear it only
   * after their tracking call returns normally.
   */
  protected boolean changed = false;

  private CollectionHDO collection;
  
  private PartyHDO contributor;
  private String additional_keywords;
  private String stereotype;

  private String primary_language;
  private LanguageHDO language;

  private String rights;
  private String url;

  private java.util.Date last_modified;
  private java.util.Date date_added;
  private java.util.Date expiry_date;
  private java.util.Date deleted_date;

  private StatusCodeHDO resource_status;
  private String preview;
  private String format;
  private String material;
  private String physical_extent;
  private String string_flags;
  private String date_text;
  private String source;
  private String period_note;

  private CategoryHDO time_period;
   
  private CategoryHDO educational_level;
  private CategoryHDO audience;
  private CategoryHDO license;
  private CategoryHDO item_type;

  private String record_status = RECORD_STATUS_OPEN;

  private java.util.Set agents = new java.util.HashSet();
  private java.util.Set temporal_coverage = new java.util.HashSet();

  // Additional elements that don't map directly onto a storage column
  private java.util.List additional_elements = new java.util.ArrayList();

  public ResourceHDO() {
  }
  
  public java.lang.Long getId() {
    return this.id;
  }

  public void setId(java.lang.Long id) {
    this.id = id;
  }

  public java.lang.Long getResourceVersion() {
    return this.resource_version;
  }

  public void setResourceVersion(java.lang.Long resource_version) {
    this.resource_version = resource_version;
  }

  public String getTitle() {
    return this.title;
  }
  
  public void setTitle(String title) {
    this.changed = true;
    this.title = title;
  }

  public String getDescription() {
    return this.description;
  }
  
  public void setDescription(String description) {
    this.changed = true;
    this.description = description;
  }

  public String getPrimaryLanguage() {
    return this.primary_language;
  }
  
  public void setPrimaryLanguage(String language) {
    this.changed = true;
    this.primary_language = language;
  }

  public com.galmetro.ia.semantics.LanguageHDO getLanguage() {
    return this.language;
  }
  
  /**
   * Unlike setPrimaryLanguage, replacing the LanguageHDO does not raise changed.
   */
  public void setLanguage(com.galmetro.ia.semantics.LanguageHDO language) {
    this.language = language;
  }

  public String getRights() {
    return this.rights;
  }

  public void setRights(String rights) {
    this.changed = true;
    this.rights = rights;
  }

  public com.galmetro.ia.semantics.CategoryHDO getLicense() {
    return this.license;
  }

  public void setLicense(com.galmetro.ia.semantics.CategoryHDO license) {
    this.license = license;
  }

  public com.galmetro.ia.semantics.CategoryHDO getItemType() {
    return this.item_type;
  }

  public void setItemType(com.galmetro.ia.semantics.CategoryHDO item_type) {
    this.item_type = item_type;
  }

  public java.lang.String getIdentityString() {
    return identity_string;
  }

  public void setIdentityString(java.lang.String identity_string) {
    this.identity_string = identity_string;
  }

  /**
   * Returns the live set, so adding or removing postings through it changes the entity directly.
   */
  public java.util.Set getCategoryPostings() {
    return this.category_postings;
  }

  public void setCategoryPostings(java.util.Set category_postings) {
    this.category_postings = category_postings;
  }

  public com.galmetro.ia.resources.CollectionHDO getCollection() {
    return this.collection;
  }

  public void setCollection(com.galmetro.ia.resources.CollectionHDO collection) {
    this.collection = collection;
  }

  public com.galmetro.ia.identity.PartyHDO getContributor() {
    return this.contributor;
  }

  public void setContributor(com.galmetro.ia.identity.PartyHDO contributor) {
    this.contributor = contributor;
  }

  public java.util.Date getLastModified() {
    return last_modified;
  }

  public void setLastModified(java.util.Date last_modified) {
    this.last_modified = last_modified;
  }

  public java.util.Date getDateAdded() {
    return date_added;
  }

  public void setDateAdded(java.util.Date date_added) {
    // Also copies the date into last_modified, so order matters: setLastModified(d1) followed by
    // setDateAdded(d2) leaves both dates at d2.
    this.date_added = date_added;
    this.last_modified = date_added;
  }

  public java.util.Date getExpiryDate() {
    return expiry_date;
  }

  public void setExpiryDate(java.util.Date expiry_date) {
    this.expiry_date = expiry_date;
  }

  public java.util.Date getDeletedDate() {
    return deleted_date;
  }

  public void setDeletedDate(java.util.Date deleted_date) {
    this.deleted_date = deleted_date;
  }

  public java.lang.String getAdditionalKeywords() {
    return additional_keywords;
  }

  public void setAdditionalKeywords(java.lang.String additional_keywords) {
    this.additional_keywords = additional_keywords;
  }

  public java.lang.String getStereotype() {
    return stereotype;
  }

  public void setStereotype(java.lang.String stereotype) {
    this.stereotype = stereotype;
  }

  public java.lang.String getStringFlags() {
    return string_flags;
  }

  public void setStringFlags(java.lang.String string_flags) {
    this.string_flags = string_flags;
  }

  public java.lang.String getFormat() {
    return format;
  }

  public void setFormat(java.lang.String format) {
    this.format = format;
  }

  public java.lang.String getMaterial() {
    return material;
  }

  public void setMaterial(java.lang.String material) {
    this.material = material;
  }

  public java.lang.String getPhysicalExtent() {
    return physical_extent;
  }

  public void setPhysicalExtent(java.lang.String physical_extent) {
    this.physical_extent = physical_extent;
  }

  public java.lang.String getURL() {
    return url;
  }

  public void setURL(java.lang.String url) {
    this.url = url;
  }

  public java.lang.String getPeriodNote() {
    return period_note;
  }

  public void setPeriodNote(java.lang.String period_note) {
    this.period_note = period_note;
  }

  public java.lang.String getSource() {
    return source;
  }

  public void setSource(java.lang.String source) {
    this.source = source;
  }

  public java.lang.String getDateText() {
    return date_text;
  }

  public void setDateText(java.lang.String date_text) {
    this.date_text = date_text;
  }

  public java.util.List getAvailability() {
    return availability;
  }

  /**
   * Stores the caller's list itself, so later edits by the caller show through getAvailability;
   * the same holds for every collection setter here.
   */
  public void setAvailability(java.util.List availability) {
    this.availability = availability;
  }

  public java.util.List getAttachments() {
    return attachments;
  }

  public void setAttachments(java.util.List attachments) {
    this.attachments = attachments;
  }

  public StatusCodeHDO getResourceStatus() {
    return resource_status;
  }

  public void setResourceStatus(StatusCodeHDO resource_status) {
    this.resource_status = resource_status;
  }

  public String getPreview() {
    return this.preview;
  }

  public void setPreview(String preview) {
    this.preview = preview;
  }

  public com.galmetro.ia.semantics.CategoryHDO getEducationalLevel() {
    return this.educational_level;
  }

  public void setEducationalLevel(com.galmetro.ia.semantics.CategoryHDO educational_level) {
    this.educational_level = educational_level;
  }

  public com.galmetro.ia.semantics.CategoryHDO getAudience() {
    return this.audience;
  }

  public void setAudience(com.galmetro.ia.semantics.CategoryHDO audience) {
    this.audience = audience;
  }

  public com.galmetro.ia.semantics.CategoryHDO getTimePeriod() {
    return this.time_period;
  }

  public void setTimePeriod(com.galmetro.ia.semantics.CategoryHDO time_period) {
    this.time_period = time_period;
  }

  public String getRecordStatus() {
    return this.record_status;
  }

  public void setRecordStatus(String record_status) {
    // Accepts any string, including null; nothing restricts it to the RECORD_STATUS values.
    this.record_status = record_status;
  }

  public java.util.Set getAgents() {
    return this.agents;
  }

  public void setAgents(java.util.Set agents) {
    this.agents = agents;
  }

  public java.util.Set getTemporalCoverage() {
    return this.temporal_coverage;
  }

  public void setTemporalCoverage(java.util.Set temporal_coverage) {
    this.temporal_coverage = temporal_coverage;
  }

  public java.util.List getAdditionalElements() {
    return this.additional_elements;
  }

  public void setAdditionalElements(java.util.List additional_elements) {
    this.additional_elements = additional_elements;
  }

  //
  // Convenience hook for presenting a single combined set of category
  // postings; returns null here, subclasses may override it.
  //
  public java.util.Iterator getMetadataCategoryPostings() {
    return null;
  }

  /**
   * Records the creation through OAIHelper using the session Hibernate passes in. Returning false
   * means no veto, so the save proceeds even when tracking threw and only a stack trace was
   * printed.
   */
  public boolean onSave(net.sf.hibernate.Session s) throws net.sf.hibernate.CallbackException {
    try {
      com.galmetro.ia.oai.OAIHelper.trackCreation(s, this);
      // Reached only when trackCreation returns normally; after a caught exception, changed keeps
      // whatever value it had.
      this.changed=false;
    }
    catch ( net.sf.hibernate.HibernateException he ) {
      he.printStackTrace();
    }
    catch ( com.galmetro.ia.util.DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    return false;
  }

  /**
   * Same pattern as onSave, but records a modification via trackModification; the update is never
   * vetoed.
   */
  public boolean onUpdate(net.sf.hibernate.Session s) throws net.sf.hibernate.CallbackException {
    try {
      com.galmetro.ia.oai.OAIHelper.trackModification(s, this);
      this.changed=false;
    }
    catch ( net.sf.hibernate.HibernateException he ) {
      he.printStackTrace();
    }
    catch ( com.galmetro.ia.util.DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    return false;
  }

  public boolean onDelete(net.sf.hibernate.Session s) throws net.sf.hibernate.CallbackException {
    // Logs the version and id to standard error before any tracking or cleanup runs.
    System.err.println("onDelete, version="+resource_version+" id="+this.id);
    try {
      // Deletion is tracked first; if this throws, the folder-item cleanup below is skipped as
      // well, yet the delete itself still goes ahead.
      com.galmetro.ia.oai.OAIHelper.trackDeletion(s, this);
      // Takes the resource out of each folder holding it, so the folder's list closes up.
      java.util.Iterator i = s.find("from fi in class com.galmetro.ia.folder.FolderItemHDO where fi.item.class = ? and fi.item.id = ?",
        new Object[]{getClass(), id}, new net.sf.hibernate.type.Type[]{net.sf.hibernate.Hibernate.CLASS, net.sf.hibernate.Hibernate.LONG}).iterator();
      // Items are matched on this object's runtime class and id, bound as typed parameters
      // (Hibernate.CLASS and Hibernate.LONG).
      while ( i.hasNext() ) {
        com.galmetro.ia.folder.FolderItemHDO item = (com.galmetro.ia.folder.FolderItemHDO) i.next();
        // Removing the item from its folder's collection before s.delete keeps an already-loaded
        // folder from still listing the deleted item.
        item.getFolder().getFolderItems().remove(item);
        s.delete(item);
      }
      this.changed=false;
    }
    catch ( net.sf.hibernate.HibernateException he ) {
      he.printStackTrace();
    }
    catch ( com.galmetro.ia.util.DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    // false again means no veto, whatever happened in the try block.
    return false;
  }


  /**
   * Clears changed once loading finishes, so a freshly loaded entity starts out marked unchanged.
   */
  public void onLoad(net.sf.hibernate.Session s, java.io.Serializable id) {
    this.changed=false;
  }
}
