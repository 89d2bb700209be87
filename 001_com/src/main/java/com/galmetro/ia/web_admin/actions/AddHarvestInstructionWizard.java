/*
 * Builds a web synchronization task from the wizard's request parameters, attaches it to an
 * existing or newly created collection, and saves it in one Hibernate session taken from the
 * Spring context. The base URL and depth feed the task constructor. The domain and prefix options
 * become include patterns. The default and free-form metadata fields become additional metadata
 * entries through processAdditionalMetadata. Any Hibernate, DataHelper or SQL error changes the
 * forward from success to fail.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.content_analysis.AdditionalMetadataVO;
import com.galmetro.ia.harvest.web.WebSynchronizationTaskHDO;
import com.galmetro.ia.resources.CollectionHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Creates a new web harvest instruction from the configuration supplied by the user.
 */
public final class AddHarvestInstructionWizard extends Action {

  private Logger log = Logger
      .getLogger(AddResourceAction.class.getName());

  public ActionForward execute(ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
  {
    String result = "success";

    // Get data out of the request
    String url = request.getParameter("BaseURL");
    String domain_restriction = request.getParameter("StayWithinDomain");
    String starts_with = request.getParameter("StartsWith");
    // Parsed before the try, so a missing or non-numeric TargetCollectionID throws
    // NumberFormatException before any session is opened.
    long target_collection_id = Long.parseLong(request.getParameter("TargetCollectionID"));
    String new_collection_name = request.getParameter("NewCollectionName");
    String depth = request.getParameter("Depth");

    System.err.println("New HI for "+url+", "+domain_restriction+", "+target_collection_id+", "+new_collection_name+", "+depth);


    request.getSession();
    Session hibernate_session = null;

    try
    {
      WebApplicationContext ctx = WebApplicationContextUtils
          .getRequiredWebApplicationContext(getServlet()
              .getServletContext());
      SessionFactory factory = (SessionFactory) ctx
          .getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      // Create a new web synch resource and set it off waking up on whatever schedule we are given.
      WebSynchronizationTaskHDO new_resource = new WebSynchronizationTaskHDO(url,
                                                                             new Long(Long.parseLong(depth)),
                                                                             new Long(10),
                                                                             null);

      // Both options can apply, each as a regular expression. StayWithinDomain "abc" adds
      // ".*abc.*", and StartsWith "abc/docs" adds "abc/docs.*". Empty strings add nothing.
      if ( ( domain_restriction != null ) && ( domain_restriction.length() > 0 ) ) {
        new_resource.getIncludePatterns().add(".*"+domain_restriction+".*");
      }

      if ( ( starts_with != null ) && ( starts_with.length() > 0 ) ) {
        new_resource.getIncludePatterns().add(starts_with+".*");
      }

      // If a new collection name was supplied, then we need to lookup or create that collection and set it
      // as the collection tag on the new harvest instruction.

      CollectionHDO target_collection = null;
      // -1 denotes we should lookup/add a new collection, otherwise the ID is passed
      if ( target_collection_id == -1 ) {
        System.err.println("Create new collection : "+new_collection_name);

        // Reuses the collection if one with this name exists and creates it otherwise;
        // saveOrUpdate makes sure a new one is persisted in this session.
        target_collection = DataHelper.lookupOrCreateCollection(hibernate_session, new_collection_name);

        hibernate_session.saveOrUpdate(target_collection);
      }
      else {
        // Just lookup collection by id.
        target_collection = DataHelper.lookupCollectionByID(hibernate_session, new Long(target_collection_id));
      }

      // The task is given the collection's name, so a collection chosen by id and one created by
      // name are recorded the same way.
      new_resource.setRecordPublicationCollectionId(target_collection.getName());

      new_resource.setTaskScript(request.getParameter("instruction_conditions"));


      // Each default field below is added only when its value parameter is present. Publisher
      // passes a null scheme, so it always uses the two-argument entry.
      new_resource.setDefaultTermAuthority(request.getParameter("def_subj_auth"));
      processAdditionalMetadata(new_resource,"DC.publisher",null,request.getParameter("def_publisher"));
      processAdditionalMetadata(new_resource,"DC.subject",request.getParameter("def_subj_headings_scheme"),request.getParameter("def_subj_headings"));
      processAdditionalMetadata(new_resource,"DC.language",request.getParameter("def_lang_scheme"),request.getParameter("def_lang"));
      processAdditionalMetadata(new_resource,"DC.rights",request.getParameter("def_rights_scheme"),request.getParameter("def_rights"));
      processAdditionalMetadata(new_resource,"DC.type",request.getParameter("def_res_type_scheme"),request.getParameter("def_res_type"));

      processAdditionalMetadata(new_resource,"CI.availability.address.posttown",request.getParameter("def_post_town_scheme"),request.getParameter("def_post_town"));
      processAdditionalMetadata(new_resource,"CI.availability.address.postcode",request.getParameter("def_post_code_scheme"),request.getParameter("def_post_code"));

      // Four free-form slots each supply their own property name, scheme and value, and follow the
      // same presence rule as the defaults.
      processAdditionalMetadata(new_resource,request.getParameter("additional_name_1"),request.getParameter("additional_scheme_1"),request.getParameter("additional_value_1"));
      processAdditionalMetadata(new_resource,request.getParameter("additional_name_2"),request.getParameter("additional_scheme_2"),request.getParameter("additional_value_2"));
      processAdditionalMetadata(new_resource,request.getParameter("additional_name_3"),request.getParameter("additional_scheme_3"),request.getParameter("additional_value_3"));
      processAdditionalMetadata(new_resource,request.getParameter("additional_name_4"),request.getParameter("additional_scheme_4"),request.getParameter("additional_value_4"));



      hibernate_session.save(new_resource);

      hibernate_session.save(new_resource);

      // Flush writes the pending inserts before the commit on the underlying connection.
      hibernate_session.flush();
      hibernate_session.connection().commit();

    }
    catch (HibernateException he)
    {
      he.printStackTrace();
      result = "fail";
    }
    catch (DataHelperException dhe)
    {
      dhe.printStackTrace();
      result = "fail";
    }
    catch (SQLException sqle)
    {
      sqle.printStackTrace();
      result = "fail";
    }
    finally
    {
      // Close errors are ignored, including the one raised on a null session when opening failed,
      // so the chosen forward is still returned.
      try
      {
        hibernate_session.close();
      }
      catch (Exception e)
      {
      }
    }

    return mapping.findForward(result);
  }

  /**
   * Adds nothing when value is null. With a scheme it uses the four-argument entry with false as
   * the last argument; otherwise it uses the property/value form.
   */
  private void processAdditionalMetadata(WebSynchronizationTaskHDO new_resource, String property, String scheme, String value) {
    if ( value != null ) {
      if ( scheme != null )
        new_resource.getAdditionalMetadata().add( new AdditionalMetadataVO(property,scheme,value,false) );
      else
        new_resource.getAdditionalMetadata().add( new AdditionalMetadataVO(property,value) );
    }
  }

}
