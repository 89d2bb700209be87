/*
 * Imports one directory row, a Vector of at least twenty strings, into a resource that is found or
 * created by its collection id and the identity string in column 15. A new resource gets one
 * availability built from the postcode, the contact columns and an address value object, while an
 * existing resource keeps the availability it has. Both kinds then have their collection, title,
 * identity, administrative area and URL written. A stored row is flushed, committed on the JDBC
 * connection and cleared from the session, and a row that fails with one of the three caught
 * exception types goes through dropRow, so the shared session carries nothing from one row to the
 * next.
 */
package com.galmetro.ia.util;

import com.galmetro.ia.resources.AvailabilityHDO;
import com.galmetro.ia.resources.DirectoryEntryHDO;
import com.galmetro.ia.resources.ResourceHDO;
import com.galmetro.ia.spatial.address.PlaceHDO;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

public class DirectoryEntryImportProcessor implements ImportProcessor
{
  public void process(java.util.Vector values, Session session)
  {
    try
    {
      // The echo covers all twenty columns, including 1, 13, 14, 17, 18 and 19, which are printed
      // but never stored; a row with fewer than twenty elements throws
      // ArrayIndexOutOfBoundsException here, and that is not caught in this method.
      System.err.println("\n\nnew directory entry...\n---------------------");
      System.err.println("collection: " + (String) values.get(0));
      System.err.println("institution id: " + (String) values.get(1));
      System.err.println("name: " + (String) values.get(2));
      System.err.println("sector: " + (String) values.get(3));
      System.err.println("street address: " + (String) values.get(4));
      System.err.println("town: " + (String) values.get(5));
      System.err.println("county: " + (String) values.get(6));
      System.err.println("postal code: " + (String) values.get(7));
      System.err.println("country: " + (String) values.get(8));
      System.err.println("fixed phone: " + (String) values.get(9));
      System.err.println("facsimile: " + (String) values.get(10));
      System.err.println("email: " + (String) values.get(11));
      System.err.println("URL: " + (String) values.get(12));
      System.err.println("other id = 'DOMUS': " + (String) values.get(13));
      System.err.println("Jurisdiction: " + (String) values.get(14));
      System.err.println("other ID 'Netbase': " + (String) values.get(15));
      System.err.println("Region: " + (String) values.get(16));
      System.err.println("other id = 'UK online': " + (String) values.get(17));
      System.err.println("Institution type: " + (String) values.get(18));
      System.err.println("administrative status: " + (String) values.get(19));

      String collection_id = (String) values.get(0);
      String name = (String) values.get(2);
      String sector = (String) values.get(3);
      String street_address = (String) values.get(4);
      String town = (String) values.get(5);
      String county = (String) values.get(6);
      String postcode = (String) values.get(7);
      String country = (String) values.get(8);
      String phone = (String) values.get(9);
      String fax = (String) values.get(10);
      String email = (String) values.get(11);
      String url = (String) values.get(12);
      String identity = (String) values.get(15);
      String admin_area = (String) values.get(16);

      // A row whose column 15 is null or empty is skipped with only a message, and nothing is
      // looked up or written for it.
      if ( ( identity != null ) && ( identity.length() != 0 ) )
      {
        // The lookup is scoped to the collection id, so the same identity in two collections
        // yields two separate resources.
        ResourceHDO resource = DataHelper.lookupResourceByIdentity(session, collection_id, identity);
  
        if ( resource == null )
        {
          System.err.println("New resource for " + name);
          resource = new DirectoryEntryHDO();

          // Without a postcode the new resource is still saved below, just with no availability.
          if ( ( postcode != null ) && ( postcode.length() > 0 ) )
          {
            String postcode_components[] = postcode.split(" ");
            // An availability is built only when splitting on a single space gives exactly two
            // parts: "AB1 2CD" gives two, while "AB12CD" gives one and "AB1  2CD" gives three, and
            // both of those only print the problem message.
            if ( postcode_components.length == 2 )
            {
              String incode  = postcode_components[0];
              String outcode = postcode_components[1];
              PlaceHDO venue = DataHelper.lookupOrCreatePostcode(session,incode,outcode,null,null,null,null,null,null);
              // The same place is used as both the venue and the area served.
              PlaceHDO area_served = venue;
              AvailabilityHDO availability = new AvailabilityHDO(resource,venue,area_served);
    
              availability.setContactName(null);
              availability.setContactPhone(phone);
              availability.setContactFax(fax);
              availability.setContactEmail(email);
              availability.setAvailabilityType(null);
              availability.setAvailabilityTimes(null);
              availability.setAccessRestrictions(null);
    
              AddressVO addr_vo = new AddressVO(name,null,street_address,town,county,country,postcode,null);
              availability.setDeliveryAddress(addr_vo);
              System.err.println("Add availability");
              // Clearing first leaves the new resource with this single availability.
              resource.getAvailability().clear();
              resource.getAvailability().add(availability);
            }
            else
              System.err.println("Problem processing postcode \""+postcode+"\"");
          }
          else
          {
            System.err.println("No location information available for " + name);
          }
        }
        else
        {
          System.err.println("already present : " + name);
        }

        // These fields are set for new and existing resources alike, so importing the same row
        // again refreshes them.
        resource.setCollection(DataHelper.lookupOrCreateCollection(session,collection_id));
        resource.setTitle(name);
        resource.setIdentityString(identity);

        // The administrative area is stored only when the resource is a DirectoryEntryHDO; any
        // other ResourceHDO type returned by the lookup keeps its own.
        if ( resource instanceof DirectoryEntryHDO )
          ((DirectoryEntryHDO) resource).setAdministrativeArea(admin_area);

        resource.setURL(url);
  
        session.saveOrUpdate(resource);
        session.flush();
        // Committing on the connection and then clearing ends this row's work, so the next row's
        // saveOrUpdate and flush start from an empty session.
        session.connection().commit();
        session.clear();
      }
      else
      {
        System.err.println("No Netbase ID");
      }
 
    }
    catch ( DataHelperException dhe )
    {
      dhe.printStackTrace();
      dropRow(session);
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
      dropRow(session);
    }
    catch ( java.sql.SQLException sqle )
    {
      sqle.printStackTrace();
      dropRow(session);
    }
  }

  /**
   * A failed row's work is rolled back and its objects let go, so the rows after it start clean.
   */
  private static void dropRow(Session session)
  {
    try
    {
      session.connection().rollback();
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    // clear runs even when rollback throws, so the failed row's objects are not flushed along with
    // a later row.
    session.clear();
  }
}
