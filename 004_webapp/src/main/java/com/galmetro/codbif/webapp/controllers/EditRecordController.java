/*
 * Binds one persistent object and a Hibernate session to an edit screen, and exposes the object
 * both directly and through a ConvertingWrapDynaBean for access by property name. save runs
 * saveOrUpdate and flush, and commit runs flush and then a JDBC commit on the session's
 * connection; each step has optional UseCaseAction hooks before and after it. rollback rolls back
 * that same connection. onClose notifies the hook and closes the session only when this controller
 * was told it owns it. Controllers can be chained through a parent reference.
 */
package com.galmetro.codbif.webapp.controllers;

import com.galmetro.codbif.core.ui.actions.UseCaseAction;

import java.rmi.dgc.VMID;
import java.sql.Connection;
import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.beanutils.ConvertingWrapDynaBean;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EditRecordController implements WebController {

    private static Log log = LogFactory.getLog(EditRecordController.class);

    private String base_class_name;
    private String context;
    private Object record;
    private String session_factory;

    // Other Private Fields
    private SessionFactory sf = null;
    private Session sess = null;
    private String active_page = null;
    private Object the_record = null;
    private DynaBean wrapped_record = null;
    /**
     * Static and shared by all instances; the constructor increments it and finalize decrements
     * it, and it only feeds debug messages.
     */
    private static int instance_counter = 0;
    private String action = "save";
    private String view_info;
    /**
     * Decides whether onClose clears and closes the session; when false, whoever passed the
     * session in must close it.
     */
    private boolean session_owner = false;
    /**
     * A VMID string, so getId gives each controller a distinct identifier.
     */
    private String controller_id = new VMID().toString();
    private WebController parent = null;
    private UseCaseAction uca = null;

    /**
     * Keeps the class from being built without a session and record.
     */
    private EditRecordController () {
    }

    /**
     * Delegates with no parent and no use case hook.
     */
    public EditRecordController(Session session, boolean session_owner, String info, Object the_record) {
      this(session, session_owner, info, the_record, null,null);
    }

    public EditRecordController(Session session, boolean session_owner, String info, Object the_record,UseCaseAction uca) {
      this(session, session_owner, info, the_record,null,uca);
    }

    /**
     * initialise runs before parent and uca are assigned, which is fine because it reads neither.
     */
    public EditRecordController(Session session, boolean session_owner,
                              String info, Object the_record, WebController parent,UseCaseAction uca) {
        log.debug("new EditRecordController:"+(++instance_counter));
        this.sess = session;
        this.session_owner = session_owner;
        initialise(info, the_record);
        this.parent=parent;
        this.uca = uca;
        log.debug("New EditRecordController......");
    }

    private void initialise(String viewinfo, Object the_record) {

      this.view_info = viewinfo;

      log.debug("Edit model get active page = " + active_page);

      this.the_record = the_record;
      // The wrapper is built once around the same object, so property edits made through getRecord
      // reach the_record, which save persists.
      this.wrapped_record = new ConvertingWrapDynaBean(the_record);
      // The active page starts out equal to the view info until setActivePage changes it.
      this.active_page = viewinfo;
    }

    public UseCaseAction getUca() {
        return uca;
    }

    public void setUca(UseCaseAction uca) {
        this.uca = uca;
    }

    @Override
    protected void finalize() {
      log.debug("finalize EditRecordController:"+(--instance_counter));
    }

    public String getName() {
      return "Edit Record";
    }

    public String getViewTileIdentifier() {
      // The name of the tile to show the viewer
      return "editrecord.panel";
    }

    /** When the controller is closed, notify the use case action and, if this controller
     *  owns the session, close it. */
    public void onClose() throws Exception {

      // The hook is called before the session is closed, so it can still use it.
      if (getUca() != null) {
          log.debug("Calling onClose(..)");
          getUca().onClose(the_record,sess);
      }
      else {
          log.debug("No Use case action");
      }

      // Clearing before closing drops the session's cached objects; a HibernateException is
      // printed and not rethrown.
      if (session_owner && (sess != null)) {
        try {
          sess.clear();
          sess.close();
        }
        catch (HibernateException he) {
          he.printStackTrace();
        }
      }
    }

    public String getId() {
      return controller_id;
    }

    public String getViewInfo() {
      return view_info;
    }

    public String getActivePage() {
      return active_page;
    }

    public void setActivePage(String ap) {
      this.active_page = ap;
    }

    public DynaBean getRecord() {
      log.debug("call to getRecord returns: "+wrapped_record);
      return wrapped_record;
    }

    public Object getObject() {
      return the_record;
    }

    public void setAction(String a) {
      this.action = a;
    }

    public Session getSession() {
      return sess;
    }

    /**
     * Runs preSave, saveOrUpdate, flush, then postSave; postSave is skipped when saving throws.
     * The flush sends SQL, but the changes stay uncommitted until commit is called.
     */
    public void save() throws Exception {
      try {

          if (getUca() != null) {
              log.debug("Calling preSave(..)");
              getUca().preSave(the_record,sess);
          }

          // Needs a non-null session; all constructors take it from the caller as given.
          sess.saveOrUpdate(the_record);
          sess.flush();

          if (getUca() != null) {
              log.debug("Calling postSave(..)");
              getUca().postSave(the_record,sess);
          }
      }
      catch ( SQLException sqle ) {
          log.warn("SQL Problem trying to save instance "+the_record, sqle);
          throw sqle;
      }
      catch ( HibernateException he ) {
          log.warn("Hibernate Problem trying to save instance "+the_record, he);
          throw he;
      }
      finally {
          log.warn("Save complete");
      }
    }


    /**
     * Flushes pending session changes before committing the session's JDBC connection, so both
     * happen in the same transaction; postCommit runs only after a successful commit.
     */
    public void commit() throws Exception {

        try {

            if (getUca() != null) {
                log.debug("Calling preCommit(..)");
                getUca().preCommit(the_record,sess);
            }

            sess.flush();
            Connection con = sess.connection();
            con.commit();

            if (getUca() != null) {
                log.debug("Calling postCommit(..)");
                getUca().postCommit(the_record,sess);
            }
        }
        catch ( SQLException sqle ) {
            log.warn("SQL Problem "+the_record, sqle);
            throw sqle;
        }
        catch ( HibernateException he ) {
            log.warn("Hibernate Problem "+the_record, he);
            throw he;
        }
        catch (Exception e) {
            log.warn("Exception caught",e);
            throw e;
        }
        finally {
            log.warn("Commit complete");
        }
    }

    /**
     * Rolls back the JDBC connection and only logs any failure, so callers cannot detect it;
     * objects cached in the session are not touched.
     */
    public void rollback() {

      try {
        Connection con = sess.connection();
        con.rollback();
      }
      catch ( SQLException sqle ) {
        log.warn("SQL Problem", sqle);
      }
      catch ( HibernateException he ) {
        log.warn("Hibernate Problem", he);
      }
      finally {
        log.warn("Commit complete");
      }
    }

    public WebController getParent() {
        return parent;
    }

    public void setParent(WebController parent) {
        this.parent = parent;
    }

}
