/*
 * Handles a submitted record-edit form for a Struts action. It opens a Hibernate session from a
 * factory bean named in the request and loads the root object from an object id. It then resolves
 * the object actually being edited (the root or a member of one of its collections), copies the
 * request parameters onto that object and carries out the requested form action. Most actions then
 * reach a save step, which updates or saves the root, runs optional event-handler hooks, flushes
 * and commits. The action then either rebuilds the edit-page URL or pops the session's breadcrumb
 * trail and redirects to the previous page; the top trail entry's URL is kept in step with the
 * record. Record lookups go to RecordLookupHandler and NotFoundHandler classes loaded by name from
 * the request.
 */
package com.galmetro.codbif.webapp.action.dbform;

import com.galmetro.codbif.core.service.CodbifConfig;
import com.galmetro.codbif.core.ui.forms.config.LayoutHDO;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;

import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.metadata.ClassMetadata;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The only fields are constants and a static logger, and all per-request state lives in locals of
 * execute, so one instance can serve concurrent requests.
 */
public final class ProcessEditRecord extends Action {

  private static final int ADD_COLLECTION_MEMBER = 1;
  private static final int REMOVE_COLLECTION_MEMBER = 2;
  private static final int SAVE_CLOSE = 3;
  private static final int SAVE = 4;
  private static final int DELETE = 5;

  private static Log log = LogFactory.getLog(ProcessEditRecord.class);

  /**
   * Returns one of several forwards: a raw path for an accepted ForwardAction, or a copy of
   * "success" carrying query parameters for the child or new-child editor or this edit page. It
   * can also return a redirect to the top breadcrumb URL on close, "home" when the trail is empty,
   * or "failure" with the exception stored in the request attribute "Exception".
   */
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) throws Exception {

    HttpSession session = request.getSession();

    // The value must name a Spring bean that is a Hibernate SessionFactory, because the bean is
    // cast to one before a session is opened.
    String sf = request.getParameter("sf");                                       // Session Factory Name
    String oid = request.getParameter("oid");                                     // Object ID of the 'root' session. Object being edited - this is always expressed relative to that
    String tab_str = request.getParameter("tab");                                 // The tab view to display after processing a request
    String edit_form_action = request.getParameter("dbform_action");              // What would you like to do to the object you are projecting
    String collection_attr = request.getParameter("collection_attr");             // If you want to add or remove a member of a collection - the name of the collection
    String collection_index = request.getParameter("collection_index");           // Position within the collection
    String reciprocal_property_name = request.getParameter("reciprocal_property_name");
    String reciprocal_object_name = request.getParameter("reciprocal_object_name");
    String new_instance_class = request.getParameter("new_instance_class");
    String layout_code = request.getParameter("layout_code");
    String event_handler_name = request.getParameter("event_handler");
    DbFormEventHandler event_handler = null;

    String error_message = null;

    // "tab" wins over "tab_id", and the tab is 0 when neither is sent; a non-numeric value throws
    // here, before the try block, so it is not turned into the failure forward.
    int tab = 0;

    if ( tab_str != null ) {
      tab = Integer.parseInt(tab_str);
    }
    else if ( request.getParameter("tab_id") != null ) {
      tab = Integer.parseInt(request.getParameter("tab_id"));
    }

    // The trail is per HTTP session; this request may rewrite its top entry's URL or pop it when
    // the editor closes.
    BreadCrumbTrail bct = BreadCrumbTrail.getTrailForThisSession(session);

    if ( event_handler_name != null ) {
      // An empty handler name is treated like an absent one; a class that cannot be found or built
      // is only logged, and the request continues with no pre/post save hooks.
      if ( event_handler_name.length() > 0 ) {
        try {
          // Only a class that is an event handler is made
          Class event_handler_class = Class.forName(event_handler_name, false, getClass().getClassLoader());
          // newInstance needs an accessible no-argument constructor, otherwise
          // InstantiationException or IllegalAccessException is logged above.
          event_handler = (DbFormEventHandler) (event_handler_class.asSubclass(DbFormEventHandler.class).newInstance());
        }
        catch ( ClassNotFoundException cnfe ) {
          log.warn("Problem creating event handler", cnfe);
        }
        catch ( InstantiationException ie ) {
          log.warn("Problem creating event handler", ie);
        }
        catch ( IllegalAccessException iae ) {
          log.warn("Problem creating event handler", iae);
        }
      }
    }


    WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
    // The configuration bean is used only by the EditDetailObject action, to find a layout for the
    // child's class.
    CodbifConfig codbif_config = (CodbifConfig) ctx.getBean("CODBIF-Config");

    // Extract attributes we will need
    Locale locale = getLocale(request);
    MessageResources messages = getResources(request);
    // Decided inside the try block but acted on after the finally block, where the breadcrumb
    // trail is popped and the result becomes "close".
    boolean closing = false;
    Session hibernate_session = null;
    String result = "success";

    log.debug("ProcessEditRecord");

    // Everything in this block that throws ends in the failure forward; the finally block closes
    // the Hibernate session on every exit, including the early returns from inside.
    try {
      Object root_object = null;              // The details object we might add the new collection member to
      Object object_being_edited = null;      // The object which is currently being edited. This may be the root_object or it may be the collection_attr member of the root

      // Only Abandon clears this flag, so Save, SaveClose, RemoveSetItem, ChangeView,
      // DeleteListMember, LookupRecord and a refused ForwardAction all reach the save step.
      boolean save = true;

      String action_control = request.getParameter("action_control");
      String action_params = request.getParameter("action_params");

      // Retrieve the session factory bean
      SessionFactory factory = (SessionFactory) ctx.getBean(sf);
      // A fresh session is opened for each request and closed in finally; the work is committed
      // later through the session's JDBC connection rather than a Hibernate transaction.
      hibernate_session = factory.openSession();
      // The oid has the class-name:key form that the save step builds for a new record, e.g.
      // "com.x.Order:42".
      root_object = HibernateObjectId.objectFromKey(oid, hibernate_session);


      // The last argument is true here and false in the EditDetailObject lookup below; a null
      // result makes getClass on the next line throw, which leads to the failure forward.
      object_being_edited = HibernateObjectId.resolveCollectionObject(root_object,
                                                                     collection_attr,
                                                                     collection_index,
                                                                     reciprocal_property_name,
                                                                     reciprocal_object_name,
                                                                     new_instance_class,
                                                                     true);
      log.debug("object_being_edited is class :"+object_being_edited.getClass().getName());

      // Form values are copied onto the object before the action is chosen, even for Abandon; they
      // reach the database only when the save step flushes.
      setSimpleAndComboAttrs(request, object_being_edited, hibernate_session);


      // None of the branches below names RemoveSetItem, so that action goes straight to the save
      // step.
      if ( !edit_form_action.equalsIgnoreCase("RemoveSetItem") ) {     // Skip this if we are removing a set member - save takes place below
        if ( edit_form_action.equalsIgnoreCase("SaveClose") ) {
          log.debug("SaveClose");
          closing = true;
        }
        else if ( edit_form_action.equalsIgnoreCase("Save") ) {
          log.debug("Save ");
        }
        else if ( edit_form_action.equalsIgnoreCase("Abandon") ) {
          closing = true;
          save = false;
        }
        else if ( edit_form_action.equalsIgnoreCase("ChangeView") ) {
          log.debug("ChangeView, ActionParams:"+action_params);
          // action_params must be the integer tab index for ChangeView; a non-number throws and
          // ends in the failure forward.
          tab = Integer.parseInt(action_params);
        }
        else if ( edit_form_action.equalsIgnoreCase("ForwardAction") ) {
          // Only to a page in this editor's own folder, as the container decodes the path
          String folder = mapping.getPath().substring(0, mapping.getPath().lastIndexOf('/')+1);
          // Only the part before '?' is decoded and checked, but the forward uses action_params
          // unchanged. With a mapping path of "/dbform/processEdit", folder is "/dbform/", so
          // "/dbform/view.do?x=1" is forwarded. "/other/x.do" or any path containing ".." falls
          // through to the save step instead. Returning here skips the save step, so the edits
          // applied above are not written.
          String forward_path = URLDecoder.decode(action_params.split("\\?")[0], "UTF-8");
          if ( forward_path.startsWith(folder) && ( forward_path.indexOf("..") < 0 ) )
            return new ActionForward(action_params);
        }
        else if ( edit_form_action.equalsIgnoreCase("EditDetailObject") ) {
          // action_params is "collection:index" or "collection:index:context", e.g.
          // "lines:2:SUMMARY" sets context to SUMMARY; with fewer than two parts indexing throws
          // and the failure forward is used.
          String[] action_params_array = action_params.split(":");

          String collection_attr_name = action_params_array[0];
          String context="DEFAULT";
          // collection_index is replaced here, so if no child or layout is found, the later
          // redisplay URL carries this index together with the request's original collection_attr.
          collection_index=action_params_array[1];

          if ( action_params_array.length == 3 ) {
            context = action_params_array[2];
          }

          Object child_to_edit = HibernateObjectId.resolveCollectionObject( root_object, collection_attr_name, collection_index, null, null, null, false );
          if ( child_to_edit != null ) {
            // The layout is chosen by the child's class name, the "HTTP-BROWSER" channel and the
            // context, which defaults to "DEFAULT".
            LayoutHDO lt = codbif_config.getLayoutByContext(child_to_edit.getClass().getName(), "HTTP-BROWSER", context );
            if ( lt != null ) {
              layout_code = lt.getCode();
              ActionForward display_record = mapping.findForward("success");
              // The configured forward is copied so that setPath changes only this response's
              // forward and not the mapping's own.
              ActionForward new_action_forward = new ActionForward(display_record);

              StringWriter new_path_writer = new StringWriter();
              // Returning this forward skips the save step; the child editor opens with the root's
              // oid and the child's collection name and position.
              new_path_writer.write(new_action_forward.getPath()+"?tab=0");
              writeIfPresent(new_path_writer, "oid",oid);
              writeIfPresent(new_path_writer, "sf",sf);
              writeIfPresent(new_path_writer, "bct","add");
              writeIfPresent(new_path_writer, "collection_attr",collection_attr_name);
              writeIfPresent(new_path_writer, "collection_index",collection_index);
              writeIfPresent(new_path_writer, "layout_code",layout_code);

              if ( error_message != null )
                writeIfPresent(new_path_writer, "error_message",error_message);

              String new_path = new_path_writer.toString();
              new_action_forward.setPath(new_path);

              return new_action_forward;
            }
            else {
              System.err.println("No layout available for class "+child_to_edit.getClass().getName());
            }
          }
          else {
            System.err.println("Unable to resolve child object to edit");
          }
        }
        else if ( edit_form_action.equalsIgnoreCase("DeleteListMember") ) {
          // action_control names a List property and action_params the index to drop; an index
          // equal to or above the size, e.g. 3 on a three-item list, is only reported.
          int pos = Integer.parseInt(action_params);
          Object the_list = PropertyUtils.getProperty(object_being_edited, action_control);

          if (( the_list == null ) ||
              (!(the_list instanceof List)) ||
              (((List)the_list).size()<=pos) ) {
            System.err.println("Attempt to use list remove on none list item");
          }
          else {
            Object o = ((List)the_list).remove(pos);

            if ( o != null ) {
              try {
                // The removed element is deleted only when Hibernate maps its class; the deletion
                // is written by the flush in the save step below.
                ClassMetadata cm = factory.getClassMetadata(o.getClass());
                if ( cm != null ) {
                  hibernate_session.delete(o);
                }
              }
              catch (HibernateException he) {
                he.printStackTrace();
              }
            }
          }
        }
        else if ( edit_form_action.equalsIgnoreCase("LookupRecord") ) {
          // LookupRecord needs five colon-separated parts: a case identifier, the
          // RecordLookupHandler class and three extra parameters; fewer parts throw and end in the
          // failure forward.
          String[] action_params_array = action_params.split(":");
          String lr_case_identifier = action_params_array[0];
          String lr_action_handler_class = action_params_array[1];
          String lr_param_1 = action_params_array[2];
          String lr_param_2 = action_params_array[3];
          String lr_param_3 = action_params_array[4];

          log.debug("LookupRecord");
          // The field named by action_control holds the search text, and the parameters
          // "<control>_found_action" and "<control>_not_found_action" give what to do with the
          // outcome.
          String search_value_control = request.getParameter("action_control");
          String search_value = request.getParameter(search_value_control);
          String not_found_action = request.getParameter(search_value_control+"_not_found_action");
          String found_action = request.getParameter(search_value_control+"_found_action");
          // The lookup changes object_being_edited in place, and the save step that follows
          // persists the change.
          List result_rows = processLookupRecord( hibernate_session, object_being_edited, lr_action_handler_class, search_value, not_found_action, found_action, lr_param_1, lr_param_2, lr_param_3 );
        }
      }

      if ( save ) {
        log.debug("Saving record");
        // We can't tell whether the root object is a new record or whether we are adding a substructure
        // Ask whether the current session contains the object in which case we should update
        if ( hibernate_session.contains(root_object) ) {
          log.debug("Updating existing record as session already contains root object");
          if ( event_handler != null ) {
            event_handler.preSave(hibernate_session,root_object, collection_attr, collection_index, object_being_edited);
          }
          // When the session already holds the root, update is called on the same object that it
          // holds.
          hibernate_session.update(root_object);
          if ( event_handler != null ) {
            event_handler.postSave(hibernate_session,root_object, collection_attr, collection_index, object_being_edited);
          }
        }
        else {
          log.debug("Saving new record");
          if ( event_handler != null ) {
            event_handler.preSave(hibernate_session,root_object, collection_attr, collection_index, object_being_edited);
          }
          // save returns the generated identifier of the new root object.
          Object new_key_value = hibernate_session.save(root_object);
          // The oid is rebuilt so the redisplay URL points at the stored record, e.g. class
          // com.x.Order with key 42 gives "com.x.Order:42".
          oid = root_object.getClass().getName()+":"+new_key_value;

          // Adjust bread crumbs trail to ensure that if the user clicks cancel it comes out
          // correctly
          TrailEntry te = (TrailEntry) bct.peek();
          // Each "*NEW*" in the top trail entry's URL is replaced with the new key, e.g. 42, so a
          // later return from the trail opens the stored record.
          te.setURL(te.getURL().replace("*NEW*",new_key_value.toString()));
          if ( event_handler != null ) {
            event_handler.postSave(hibernate_session,root_object, collection_attr, collection_index, object_being_edited);
          }
        }
        hibernate_session.flush();
        // Flush must come first so the SQL for the update, save and deletes is sent on the
        // connection before it is committed.
        hibernate_session.connection().commit();

        // A new member, once saved, is shown again at its place in the collection.
        if ( "*NEW*".equals(collection_index) ) {
          Collection members = (Collection) PropertyUtils.getProperty(root_object, collection_attr);
          // The position is found by indexOf over the collection's iteration order, e.g. members
          // [a, b, new] give "2"; an object not in the collection gives "-1".
          collection_index = ""+Arrays.asList(members.toArray()).indexOf(object_being_edited);
        }
      }

      // This runs after the save step, so a new parent is stored first and its oid in the URL
      // carries the generated key.
      if ( edit_form_action.equalsIgnoreCase("CreateDetailObject") ) {
        log.debug("Create detail object - constructing URL");
        // action_params must have five parts: the child class, the collection name, the reciprocal
        // property, the reciprocal object and the layout code.
        String[] action_params_array = action_params.split(":");
        String class_of_new_child = action_params_array[0];
        String collection_attr_name = action_params_array[1];
        String reciprocal_property = action_params_array[2];
        String reciprocal_object = action_params_array[3];
        layout_code = action_params_array[4];

        ActionForward display_record = mapping.findForward("success");
        ActionForward new_action_forward = new ActionForward(display_record);

        StringWriter new_path_writer = new StringWriter();
        new_path_writer.write(new_action_forward.getPath()+"?tab=0");
        writeIfPresent(new_path_writer, "oid",oid);
        writeIfPresent(new_path_writer, "sf",sf);
        writeIfPresent(new_path_writer, "bct","add");
        writeIfPresent(new_path_writer, "collection_attr",collection_attr_name);
        // The "*NEW*" index makes the next submission build a new member; after that submission
        // saves, the save step replaces the index with the member's position.
        writeIfPresent(new_path_writer, "collection_index","*NEW*");
        writeIfPresent(new_path_writer, "reciprocal_property_name",reciprocal_property);
        writeIfPresent(new_path_writer, "reciprocal_object_name",reciprocal_object);
        writeIfPresent(new_path_writer, "layout_code",layout_code);
        writeIfPresent(new_path_writer, "new_instance_class",class_of_new_child);

        String new_path = new_path_writer.toString();
        new_action_forward.setPath(new_path);

        return new_action_forward;
      }
    }
    catch ( IllegalAccessException iae ) {
      log.warn("Problem",iae);
      request.setAttribute("Exception",iae);
      return mapping.findForward("failure");
    }
    catch ( InvocationTargetException ite ) {
      log.warn("Problem",ite);
      request.setAttribute("Exception",ite);
      return mapping.findForward("failure");
    }
    catch ( Exception e ) {
      log.warn("Problem",e);
      request.setAttribute("Exception",e);
      return mapping.findForward("failure");
    }
    finally {
      if ( hibernate_session != null ) {
        log.debug("Closing Session");
        try {
          // Errors while closing are only printed, so they never replace the forward chosen above.
          hibernate_session.close();
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
    }

    if ( closing == true ) {
      if ( bct.size() > 0 ) {
        // Popping removes this editor's own trail entry, so the entry underneath is the page to
        // return to.
        bct.pop();
      }
      result = "close";
    }

    if ( result.equalsIgnoreCase("success")) {

      ActionForward display_edit_form = mapping.findForward("success");
      ActionForward new_action_forward = new ActionForward(display_edit_form);

      StringWriter new_path_writer = new StringWriter();
      // The rebuilt URL keeps the current tab and identifiers, e.g.
      // "?tab=1&oid=com.x.Order%3A42&sf=..." since URLEncoder turns ':' into "%3A".
      new_path_writer.write(display_edit_form.getPath()+"?tab="+tab);                                                                  // Use success as return address
      writeIfPresent(new_path_writer, "oid",oid);
      writeIfPresent(new_path_writer, "sf",sf);
      writeIfPresent(new_path_writer, "collection_attr",collection_attr);
      writeIfPresent(new_path_writer, "collection_index",collection_index);
      writeIfPresent(new_path_writer, "reciprocal_property_name",reciprocal_property_name);
      writeIfPresent(new_path_writer, "reciprocal_object_name",reciprocal_object_name);
      writeIfPresent(new_path_writer, "layout_code",layout_code);

      String new_path = new_path_writer.toString();
      new_action_forward.setPath(new_path);

      // Update the trail to have the new URL,
      if ( bct.size() > 0 ) {
        TrailEntry te = (TrailEntry)bct.peek();
        // The top trail entry is set to this URL, so returning to it later reopens the same
        // record, member and tab.
        te.setURL(new_path);
      }


      log.debug("Re-display edit page "+new_action_forward);
      return new_action_forward;
    }
    else if ( result.equalsIgnoreCase("close") ) {

      ActionForward rd = null;

      // Navigate back to the page we came from
      if ( bct.size() > 0 ) {
        TrailEntry te = (TrailEntry)bct.peek();
        log.debug("Closing edit page and reverting back to previous URL "+te.getURL());
        // The true flag makes this a redirect, so the browser issues a new request for the
        // previous page's URL.
        rd = new ActionForward(te.getURL(),true);
      }
      else {
        log.debug("returning to home page");
        rd = mapping.findForward("home");
      }
      return rd;
    }

    log.debug("returning to home page");
    return mapping.findForward("home");
  }

  private void writeIfPresent(StringWriter sw, String attrname, Object attrval) {
    // Null values and values whose string form is empty are left out, e.g. ("layout_code", "A B")
    // appends "&layout_code=A+B" while ("sf", "") appends nothing.
    if ( ( attrval != null ) && ( attrval.toString().length() > 0 ) ) {
      // The one-argument URLEncoder.encode uses the platform's default character encoding.
      sw.write("&"+attrname+"="+URLEncoder.encode(attrval.toString()));
    }
  }


  private static Object idToObject(String class_name, String id_attr, String key, Session sess) {

    Object result = null;
    try {
      // The query text is built by joining the class name, the id attribute and the key, and the
      // first row becomes the result.
      List results = sess.find("from c in class "+class_name+" where c."+id_attr+" = "+key);
      // An empty result makes get(0) throw, which is caught below, so the method returns null when
      // no row matches.
      result = results.get(0);
    }
    catch ( Exception e ) {
      log.warn("Problem converting key into object",e);
    }

    return result;
  }


  /**
   * Cycle through all of the parameters that have been passed, attempt to set all of the 
   * nominated attributes of the entity instance.
   */
  private void setSimpleAndComboAttrs(HttpServletRequest request, Object object_being_edited, Session hibernate_session) throws IllegalAccessException, InvocationTargetException {

    log.debug("Process edit form....");

    // Parameters fall into three kinds: names ending "_sel" set a single related object, names
    // ending "_mms" refill a set, and all others go into this map for BeanUtils.populate, which
    // skips names that match no writable property.
    Map entity_params = new HashMap();                                // The map we will use to apply to the target object

    // Date selector helpers group the date selector fields together into a single date field
    DateSelectorHelper dsh = new DateSelectorHelper();

    // Date and date-time selector parameters are also put into entity_params below, and the
    // helpers then get the chance to rewrite the whole map.
    DateTimeSelectorHelper dtsh = new DateTimeSelectorHelper();
    boolean ds = false;
    boolean dts = false;

    // Scan all of the parameters of the http request,
    // be they combo leaf names, normal attributes or whatever

    Enumeration e = request.getParameterNames();
    while( e.hasMoreElements() ) {
      String param_name = (String) e.nextElement();

      String[] values = request.getParameterValues(param_name);

      // Only the first value of each parameter is used, except in the "_mms" branch, which reads
      // every value.
      String param_value = values[0];

      // An empty string becomes null, so an unselected combo compares equal to an unset property
      // and populate receives null rather than "".
      if ( (param_value != null) && ( param_value.equals("") ) ) {
        System.out.println("Param "+param_name+" null value");
        param_value = null;
      }

      // Pick up all of the date selector values and place them into a simple map - _attr from date selectors.
      if ( DateSelectorHelper.isDateSelectorProperty(param_name) ) {
        dsh.add(param_name, param_value);
        ds = true;

      }
      if ( DateTimeSelectorHelper.isDateTimeSelectorProperty(param_name) ) {
        dtsh.add(param_name, param_value);
        dts = true;
      }

      try {
        if ( param_name.endsWith("_sel") ) {

          // E.g. "customer_sel" gives the property "customer"; the setter is called only when the
          // submitted oid differs from the current one, so an unchanged combo keeps its associated
          // object.
          String attr_name = param_name.substring(0,param_name.length()-4);
          log.debug("Trying to look up "+attr_name);
          String oid_str = HibernateObjectId.toObjectIDString(PropertyUtils.getProperty(object_being_edited, attr_name),hibernate_session);
          log.debug("Checking combo, name="+attr_name+", oid="+oid_str);
          if ( ( ( oid_str == null ) && ( param_value == null ) ) ||   // Rule 1, if the value of the combo was null, and now is null - no change
               ( ( oid_str != null ) && ( param_value != null ) && ( oid_str.equals(param_value) ) ) ) {
              log.debug("combo remains the same "+oid_str+"=="+param_value);
          }
          else {
            log.debug("Setting combo value for "+attr_name+" to "+param_value);
            PropertyUtils.setProperty(object_being_edited,
                                      attr_name,
                                      HibernateObjectId.objectFromKey(param_value,hibernate_session));
          }
        }
        else if ( param_name.endsWith("_mms") ) {                    // Multi member select

          // E.g. "tags_mms" gives "tags"; the set is cleared and rebuilt from every submitted
          // value. A null property throws a NullPointerException that these catches do not handle,
          // so it reaches the failure forward in execute.
          String attr_name = param_name.substring(0,param_name.length()-4);

          Set s = (Set)PropertyUtils.getProperty(object_being_edited, attr_name);
          s.clear();
          // iterate across the values and add them to the set
          for ( int i=0; i<values.length; i++ ) {
            s.add(HibernateObjectId.objectFromKey(values[i], hibernate_session));
          }
        }
        else {
          entity_params.put( param_name, param_value );
        }
      }
      catch ( IllegalAccessException iae ) {
        iae.printStackTrace();
      }
      catch ( HibernateException he  ) {
        he.printStackTrace();
      }
      catch ( InvocationTargetException ite ) {
        ite.printStackTrace();
      }
      catch ( NoSuchMethodException nsme ) {
        nsme.printStackTrace();
      }
      catch ( ClassNotFoundException cnfe ) {
        cnfe.printStackTrace();
      }
      catch ( InstantiationException ie ) {
        ie.printStackTrace();
      }
    }

    // The date helpers run only when at least one parameter of their kind was seen, and each
    // returns the map used from then on.
    if ( ds ) {
      entity_params = dsh.getDateMap(entity_params);
    }

    // If we have captured a distinct dtsh param map, process that
    if ( dts ) {
      entity_params = dtsh.getDateMap(entity_params);
    }
    // Finally, populate the record with any remaining parameters we are interested in.
    BeanUtils.populate(object_being_edited, entity_params);
    log.debug("All done");
  }

  /**
   * A lookup counts as found only when the handler returns exactly one row, whose first element is
   * the object used; zero or several rows run the not-found action. Returns the handler's list, or
   * null when the handler cannot be loaded.
   */
  public List processLookupRecord( Session hibernate_session, 
                                   Object object_being_edited,
                                   String lr_action_handler_class_name, 
                                   String search_value, 
                                   String not_found_action,
                                   String found_action,
                                   String extra_param_1,
                                   String extra_param_2, 
                                   String extra_param_3) {
    List result = null;

    try {

      Class lookup_handler_class = Class.forName(lr_action_handler_class_name, false, getClass().getClassLoader());
      // The handler class is loaded without running its static initializers and must have a
      // no-argument constructor.
      RecordLookupHandler lookup_handler = (RecordLookupHandler) (lookup_handler_class.asSubclass(RecordLookupHandler.class).newInstance());
      result = lookup_handler.lookup( hibernate_session, search_value, extra_param_1, extra_param_2, extra_param_3 );

      if ( result.size() == 1 ) {
        Object[] child_row = (Object[])result.get(0);

        // found_action is "verb:property", e.g. "add:lines" adds the row's object to the "lines"
        // collection unless it is already there.
        String[] found_action_params = found_action.split(":");
        if ( found_action_params.length > 1 ) {
          String target_property = found_action_params[1];

          if ( found_action_params[0].equalsIgnoreCase("set")) {
          }
          else if ( found_action_params[0].equalsIgnoreCase("add")) {
            // target_property is name of collection to add result to
            Object o = PropertyUtils.getProperty(object_being_edited, target_property);
            if ( ( o != null ) && ( o instanceof Collection ) ) {
              Collection c = (Collection)o;
              if ( !c.contains(child_row[0]) ) {
                c.add(child_row[0]);
              }
              else {
                log.warn("Selected row already exists in target collection");
              }
            }
            else {
              log.warn("target attribute is not a collection");
            }
          }
          else {
            log.warn("unknown found action "+found_action_params[0]);
          }
        }
        else {
          log.warn("Insufficient parameters for found action in processLookupRecord");
        }
      }
      else {
        System.err.println("Not Found action: "+not_found_action);

        // The not-found action also runs when several rows match, not only when none do.
        processNotFoundAction( object_being_edited,
                               hibernate_session,
                               search_value,
                               not_found_action);
      }
    }
    catch ( ClassNotFoundException cnfe ) {
      log.warn("Problem creating event handler",cnfe);
    }
    catch ( InstantiationException ie ) {
      log.warn("Problem creating event handler",ie);
    }
    catch ( IllegalAccessException iae ) {
      log.warn("Problem creating event handler",iae);
    }
    catch ( InvocationTargetException ite ) {
      log.warn("Problem",ite);
    }
    catch ( NoSuchMethodException nsme ) {
      log.warn("Problem",nsme);
    }

    return result;
  }


  /**
   * not_found_action is "action:property:handlerclass:param", e.g. "add:lines:com.x.MakeLine:P"
   * adds the handler's new row to "lines". With fewer than four parts indexing throws, and that is
   * not caught here.
   */
  private void processNotFoundAction( Object object_being_edited,
                                      Session hibernate_session,
                                      String search_value,
                                      String not_found_action) {

    try {
      String[] params = not_found_action.split(":");
      String action = params[0];
      String property = params[1];
      String handler = params[2];
      String param = params[3];
      Class nfh_class = Class.forName(handler, false, getClass().getClassLoader());
      NotFoundHandler nfh = (NotFoundHandler) (nfh_class.asSubclass(NotFoundHandler.class).newInstance());
      // The handler gets the session, the edited object, the search value and the fourth part of
      // the action, with null for its last two arguments; a null return leaves the object
      // unchanged.
      Object new_row = nfh.handle(hibernate_session, object_being_edited, search_value, param, null, null);

      if ( new_row != null ) {

        if ( action.equalsIgnoreCase("add") ) {
          // property is name of collection to add result to
          Object o = PropertyUtils.getProperty(object_being_edited, property);
          if ( ( o != null ) && ( o instanceof Collection ) ) {
            Collection c = (Collection)o;
            if ( !c.contains(new_row) ) {
              c.add(new_row);
            }
            else {
              log.warn("Selected row already exists in target collection");
            }
          }
          else {
            log.warn("target attribute is not a collection");
          }
        }
        else if ( action.equalsIgnoreCase("set") ) {
        }
      }
    }
    catch ( ClassNotFoundException cnfe ) {
      log.warn("Problem creating event handler",cnfe);
    }
    catch ( InstantiationException ie ) {
      log.warn("Problem creating event handler",ie);
    }
    catch ( IllegalAccessException iae ) {
      log.warn("Problem creating event handler",iae);
    }
    catch ( InvocationTargetException ite ) {
      log.warn("Problem creating event handler",ite);
    }
    catch ( NoSuchMethodException nsme ) {
      log.warn("Problem creating event handler",nsme);
    }
  }
}
