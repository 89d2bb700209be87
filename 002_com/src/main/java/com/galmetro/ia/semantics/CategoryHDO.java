/*
 * Holds a category term issued by an authority, identified by an authority code and a name. It
 * also holds a type defaulting to PT, links to and from other categories, associated resources, a
 * term status and an optional place. Resource and subscription counts are stored as Integer and
 * read as zero when unset, and the increment and decrement helpers build on that. The Lifecycle
 * callbacks do nothing and return false, so Hibernate save, update, delete and load proceed
 * without intervention.
 */
package com.galmetro.ia.semantics;

import com.galmetro.ia.spatial.address.PlaceHDO;
import com.galmetro.ia.state_model.StatusCodeHDO;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import net.sf.hibernate.CallbackException;
import net.sf.hibernate.Lifecycle;
import net.sf.hibernate.Session;

public class CategoryHDO implements Lifecycle {

  /**
   * Default type for new categories; being a public non-final static, reassigning it changes the
   * default for instances created afterwards.
   */
  public static String PT_TERM_TYPE="PT";

  private Long id;
  private AuthorityHDO authority;
  private String authority_code;
  private String name;
  private String description;
  private String category_type=PT_TERM_TYPE;
  /**
   * Start as empty sets so links and resources can be added before saving; the setters replace
   * these sets outright.
   */
  private Set from_links = new HashSet();
  private Set to_links = new HashSet();
  private Integer resource_count;
  private Integer subscription_count;
  private Set resources = new HashSet();
  private StatusCodeHDO term_status = null;
  private PlaceHDO place = null;

  public CategoryHDO() {
  }

  /**
   * Description, counts, status and place stay unset, and the type takes the PT default.
   */
  public CategoryHDO(AuthorityHDO authority, String authority_code, String name) {
    super();
    this.authority=authority;
    this.authority_code=authority_code;
    this.name=name;
  }

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id=id;
  }

  public AuthorityHDO getAuthority() {
    return authority;
  }

  public void setAuthority(AuthorityHDO authority) {
    this.authority = authority;
  }

  public String getAuthorityCode() {
    return authority_code;
  }

  public void setAuthorityCode(String authority_code) {
    this.authority_code=authority_code;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public Set getLinksFromThisCategory() {
    return from_links;
  }

  public void setLinksFromThisCategory(Set from_links) {
    this.from_links = from_links;
  }

  public Set getLinksToThisCategory() {
    return to_links;
  }

  public void setLinksToThisCategory(Set to_links) {
    this.to_links = to_links;
  }

  public String getCategoryType() {
    return category_type;
  }

  public void setCategoryType(String category_type) {
    this.category_type = category_type;
  }

  /**
   * A null count, as on a new category, is replaced by 0 and stored, so this getter never returns
   * null.
   */
  public Integer getResourceCount() {
    if ( resource_count == null ) {
      resource_count = new Integer(0);
    }
    return resource_count;
  }

  public void setResourceCount(Integer resource_count) {
    this.resource_count = resource_count;
  }

  /**
   * Reads through getResourceCount, so an unset count counts as 0: null becomes -1 and 5 becomes
   * 4; no lower bound is applied.
   */
  public void decrementResourceCount() {
    setResourceCount(new Integer(getResourceCount().intValue()-1));
  }

  /**
   * Example: null becomes 1 and 5 becomes 6.
   */
  public void incrementResourceCount() {
    setResourceCount(new Integer(getResourceCount().intValue()+1));
  }

  public Set getResources() {
    return resources;
  }

  public void setResources(Set resources) {
    this.resources = resources;
  }

  /**
   * Like getResourceCount, stores and returns 0 when unset.
   */
  public Integer getSubscriptionCount() {
    if ( subscription_count == null ) { subscription_count = new Integer(0); }
    return subscription_count;
  }

  public void setSubscriptionCount(Integer subscription_count) {
    this.subscription_count = subscription_count;
  }


  // Interface methods to support lifecycle calls
  public boolean onSave(Session s) throws CallbackException { return false; }
  /**
   * Returning false lets Hibernate carry on with the operation; none of these callbacks changes
   * any state.
   */
  public boolean onUpdate(Session s) throws CallbackException { return false; }
  public boolean onDelete(Session s) throws CallbackException { return false; }
  public void onLoad(Session s, Serializable id) { }

  public StatusCodeHDO getTermStatus() {
    return term_status;
  }

  public void setTermStatus(StatusCodeHDO term_status) {
    this.term_status = term_status;
  }

  /**
   * Any PlaceHDO subtype may be linked here, such as a postcode, post town or informal place name.
   */
  public PlaceHDO getTermSpatialLink() {
    return place;
  }

  public void setTermSpatialLink(PlaceHDO place) {
    this.place=place;
  }

}
