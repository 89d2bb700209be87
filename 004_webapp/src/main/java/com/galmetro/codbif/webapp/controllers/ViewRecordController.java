/*
 * A read-only counterpart to the edit controller: it holds a record, view info and optionally a
 * session for a view screen. onClose does nothing and nothing is persisted. parent is never
 * assigned in this class, so getParent returns null.
 */
package com.galmetro.codbif.webapp.controllers;

import net.sf.hibernate.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ViewRecordController implements WebController {

    private static Log log = LogFactory.getLog(EditRecordController.class);

    private String base_class_name;
    private String context;

    private String info;
    private String active_page = null;
    private Object the_record = null;
    private static int instance_counter = 0;
    private Session sess;
    private WebController parent = null;

    /**
     * Delegates first, then sets the session, so the two-argument constructor leaves sess null.
     */
    public ViewRecordController (Session sess,
              String viewinfo, Object the_record) {
        this(viewinfo, the_record);
        this.sess = sess;
    }

    public ViewRecordController (String viewinfo, Object the_record) {
        log.debug("new ViewRecordController:"+(++instance_counter));
        this.info = viewinfo;
        this.active_page = info;
        this.the_record = the_record;
        log.debug("New ViewRecordController......");
    }

    @Override
    protected void finalize() {
      log.debug("finalize ViewRecordController:"+(--instance_counter));
    }

    public String getName() {
      return "View Record";
    }

    public String getViewTileIdentifier() {
      // The name of the tile to show the viewer
      return "viewrecord.panel";
    }

    public void onClose()
    {
    }

  public String getId() {
    // Built from the identity hash code, which, unlike a VMID, can repeat between instances.
    return "" + this.hashCode();
  }

  public String getViewInfo()
  {
    return info;
  }

  public String getActivePage()
  {
    return active_page;
  }

  /**
   * Returns the raw object, not a DynaBean wrapper as the edit controller does.
   */
  public Object getRecord()
  {
    return the_record;
  }

  public Session getSession() {
    return sess;
  }

  public WebController getParent() {
    return parent;
  }
}
