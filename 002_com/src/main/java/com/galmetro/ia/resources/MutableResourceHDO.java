/*
 * A document resource that keeps a list of revisions and marks one revision as live; its live
 * revision locators are taken from that live revision.
 */
package com.galmetro.ia.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MutableResourceHDO extends DocumentResourceHDO {
  private List resource_revisions = new ArrayList();
  private RevisionHDO live_revision;

  protected void finalize() {
  }

  public List getRevisions() {
    return this.resource_revisions;
  }

  public void setRevisions(List new_resource_revisions) {
    this.resource_revisions=new_resource_revisions;
  }

  public RevisionHDO getLiveRevision() {
    return this.live_revision;
  }

  public void setLiveRevision(RevisionHDO new_live_revision) {
    this.live_revision=new_live_revision;
  }

  /**
   * Returns null, not an empty set, when no live revision has been set.
   */
  public Set getLiveRevisionLocators() {
    if (getLiveRevision() != null) {
      return getLiveRevision().getResourceLocators();
    }
    return null;
  }

}
