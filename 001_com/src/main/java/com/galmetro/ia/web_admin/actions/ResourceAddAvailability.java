/*
 * Adds an availability record to the resource named by the "oid" request parameter. The resource
 * is loaded through HibernateObjectId.objectFromKey. Venue and area-served places are resolved by
 * name when given. An AvailabilityHDO is then filled from the AVAIL_* parameters, added to the
 * resource's availability collection, and the resource is saved, flushed and committed. Whether or
 * not anything was stored, including when oid is missing, the response redirects to the URL held
 * by the session's breadcrumb trail.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.codbif.webapp.action.dbform.HibernateObjectId;
import com.galmetro.codbif.webapp.util.BreadCrumbTrail;
import com.galmetro.codbif.webapp.util.TrailEntry;
import com.galmetro.ia.resources.AvailabilityHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.spatial.address.PlaceHDO;
import com.galmetro.ia.util.AddressVO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ResourceAddAvailability extends Action {
  private Logger log = Logger.getLogger(CreateCategorySelectionPage.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    // Kept for the breadcrumb trail read after the database work.
    HttpSession http_session = request.getSession();

    String oid = request.getParameter("oid");
    Session hibernate_session = null;

    if ( oid != null ) {

      try {

        WebApplicationContext ctx =
          WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        hibernate_session = factory.openSession();

        // objectFromKey can throw ClassNotFoundException, InstantiationException or
        // IllegalAccessException, each caught below. When it returns null, nothing is created and
        // only the redirect happens.
        ResourceHDO resource = (ResourceHDO) HibernateObjectId.objectFromKey(oid, hibernate_session);
        System.err.println("Create Availability statement");

        if ( resource != null ) {
          // See if we can look up the PlaceHDOs
          String venue_place_str = request.getParameter("AVAIL_VENUE_PLACE");
          String area_served_str = request.getParameter("AVAIL_AREA_SERVED");
  
          PlaceHDO venue_place = null;
          PlaceHDO area_served = null;
 
          // A missing or empty name leaves the place null, and the availability is built with that
          // null.
          if ( ( venue_place_str != null ) &&
               ( ! venue_place_str.equals("") ) ) {
            try {
              // A DataHelperException from the name lookup is swallowed. An unknown venue name
              // therefore leaves venue_place null, and the availability is still saved.
              venue_place = DataHelper.lookupPlaceName(hibernate_session, venue_place_str);
            }
            catch (DataHelperException dhe ) {
              // XXX TODO -- offer to create the place XXX
            }
          }
  
          if ( ( area_served_str != null ) &&
               ( ! area_served_str.equals("") ) ) {
            try {
              // Same rule as the venue: a failed lookup leaves area_served null without stopping
              // the save.
              area_served = DataHelper.lookupPlaceName(hibernate_session, area_served_str);
            }
            catch (DataHelperException dhe ) {
              // XXX TODO -- offer to create the place XXX
            }
          }
  
          // Contact and time fields below come straight from request parameters, so an absent
          // parameter sets null.
          AvailabilityHDO new_avail = new AvailabilityHDO(resource, venue_place, area_served);
          new_avail.setContactName(request.getParameter("AVAIL_CONTACT_NAME"));
          new_avail.setContactPhone(request.getParameter("AVAIL_CONTACT_PHONE"));
          new_avail.setContactEmail(request.getParameter("AVAIL_CONTACT_EMAIL"));
          new_avail.setContactFax(request.getParameter("AVAIL_CONTACT_FAX"));
          new_avail.setAvailabilityTimes(request.getParameter("AVAIL_VENUE_TIMES"));
          // AddressVO takes its eight values by position in this order: name, number, street, post
          // town, county, country, postcode, notes. Swapping two parameters here would silently
          // store them in the wrong fields.
          new_avail.setDeliveryAddress(new AddressVO(
                                         request.getParameter("AVAIL_VENUE_NAME"),
                                         request.getParameter("AVAIL_VENUE_NUMBER"),
                                         request.getParameter("AVAIL_VENUE_STREET"),
                                         request.getParameter("AVAIL_VENUE_POSTTOWN"),
                                         request.getParameter("AVAIL_VENUE_COUNTY"),
                                         request.getParameter("AVAIL_VENUE_COUNTRY"),
                                         request.getParameter("AVAIL_VENUE_POSTCODE"),
                                         request.getParameter("AVAIL_VENUE_NOTES")));

          // The new record is reachable only through the resource's collection; it is the
          // resource, not the availability, that is passed to save.
          resource.getAvailability().add(new_avail);

          hibernate_session.save(resource);
          hibernate_session.flush();
          // No Hibernate Transaction is used, so the change is committed directly on the session's
          // JDBC connection after the flush.
          hibernate_session.connection().commit();
        }
      }
      catch ( HibernateException he )
      {
        he.printStackTrace();
      }
      catch ( ClassNotFoundException cnfe )
      {
        cnfe.printStackTrace();
      }
      catch ( InstantiationException ie )
      {
        ie.printStackTrace();
      }
      catch ( IllegalAccessException iae )
      {
        iae.printStackTrace();
      }
      catch ( SQLException sqle )
      {
        sqle.printStackTrace();
      }
      finally {
        try {
          // Any exception from close is ignored, so a close failure never changes the redirect.
          hibernate_session.close();
        }
        catch ( Exception e )
        {
        }
      }
    }


    BreadCrumbTrail bct = BreadCrumbTrail.getTrailForThisSession(http_session);
    TrailEntry te = (TrailEntry) bct.peek();


    // The second argument true makes Struts send a client redirect to the URL of the trail entry
    // returned by peek, instead of forwarding inside the server.
    return new ActionForward(te.getURL(), true);
  }
}
