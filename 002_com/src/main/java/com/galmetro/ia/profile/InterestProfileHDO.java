/*
 * Holds one party's interest profile: a name, notes, creation date, a list of interests, a default
 * authority and landscape, and a map of filter values. Each field is reached through a plain
 * getter and setter that does no checking. The list and map getters return the held collections
 * themselves rather than copies, so callers that add to them change the profile. Through
 * UserReferenced the profile reports its name as the user name string and its id as the unique
 * identifier.
 */
package com.galmetro.ia.profile;

import com.galmetro.ia.common.UserReferenced;
import com.galmetro.ia.identity.PartyHDO;
import com.galmetro.ia.semantics.AuthorityHDO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InterestProfileHDO implements UserReferenced {
  /**
   * Stays null until setId is called, so getUniqueIdentifier returns null for a profile that has
   * no id yet.
   */
  private Long id = null;
  private PartyHDO owner;
  private Date date_created;
  private String profile_name;
  private String profile_notes;
  /**
   * Starts as an empty list so a new profile can take interests at once; setInterests replaces it,
   * and passing null leaves getInterests returning null.
   */
  private List interests = new ArrayList();
  private AuthorityHDO default_authority = null;
  private String default_landscape;
  private Map filter_values = new HashMap();

  public Long getId() {
    return this.id;
  }

  public void setId(Long new_id) {
    this.id=new_id;
  }

  public PartyHDO getOwner() {
    return this.owner;
  }

  public void setOwner(PartyHDO new_owner) {
    this.owner=new_owner;
  }

  public Date getDateCreated() {
    return this.date_created;
  }

  public void setDateCreated(Date new_date) {
    this.date_created=new_date;
  }

  public String getProfileName() {
    return this.profile_name;
  }

  public void setProfileName(String new_profile_name) {
    this.profile_name=new_profile_name;
  }

  public String getProfileNotes() {
    return this.profile_notes;
  }

  public void setProfileNotes(String new_profile_notes) {
    this.profile_notes=new_profile_notes;
  }

  public List getInterests() {
    return interests;
  }

  public void setInterests(List new_interests) {
    this.interests = new_interests;
  }

  public AuthorityHDO getDefaultAuthority() {
    return default_authority;
  }

  public void setDefaultAuthority(AuthorityHDO new_default_authority) {
    this.default_authority = new_default_authority;
  }

  public String getDefaultLandscape() {
    return default_landscape;
  }

  public void setDefaultLandscape(String new_default_landscape) {
    this.default_landscape = new_default_landscape;
  }

  public Map getFilterValues() {
    return filter_values;
  }

  public void setFilterValues(Map new_filter_values) {
    filter_values = new_filter_values;
  }

  /**
   * Reports the profile name, not the owner's name, as the user name string.
   */
  public String getUserNameString() { return this.profile_name; }
  public Object getUniqueIdentifier() { return this.id; }
}
