/*
 * Stand-in for the maker's search engine, which no registry serves: a collection as one repository
 * holds it, under the repository's own (local) name.
 */
package org.dallanex.ServiceDirectory;

import org.dallanex.search.provider.iface.SearchServiceDescriptionDBO;

public class CollectionInstanceDBO {
  private Long id;
  private String code;
  private String local_id;
  private String profile;
  private CollectionDescriptionDBO collection_description;
  private SearchServiceDescriptionDBO search_service_description;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

  public String getLocalId() {
    return local_id;
  }

  public void setLocalId(String local_id) {
    this.local_id = local_id;
  }

  public String getProfile() {
    return profile;
  }

  public void setProfile(String profile) {
    this.profile = profile;
  }

  public CollectionDescriptionDBO getCollectionDescription() {
    return collection_description;
  }

  public void setCollectionDescription(CollectionDescriptionDBO collection_description) {
    this.collection_description = collection_description;
  }

  public SearchServiceDescriptionDBO getSearchServiceDescription() {
    return search_service_description;
  }

  public void setSearchServiceDescription(SearchServiceDescriptionDBO search_service_description) {
    this.search_service_description = search_service_description;
  }
}
