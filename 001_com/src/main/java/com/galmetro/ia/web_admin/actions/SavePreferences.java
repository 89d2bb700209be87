/*
 * Replaces the logged-in user's personal content selection with the content item ids posted as
 * "selected_content". The user is looked up by the request principal's name. A
 * SelectedContentListHDO is created if the user has none. The list is cleared, then refilled with
 * a SelectedContentDBO for each id that resolves to an item, and the user is updated, flushed and
 * committed. Errors are printed, and the request always forwards to "success".
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.ContentItemHDO;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.identity.SelectedContentDBO;
import com.galmetro.ia.identity.SelectedContentListHDO;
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

public final class SavePreferences extends Action {

  private Logger log = Logger.getLogger(SaveUserProfile.class.getName());
  private static final String USER_OBJECT_KEY = "USER_OBJECT";

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    request.getSession();
    Session hibernate_session = null;

    // getParameterValues returns null when no value is posted; then the whole save is skipped and
    // the stored list stays as it was.
    String[] selected_content = request.getParameterValues("selected_content");

    if ( selected_content != null ) {
      try {
        WebApplicationContext ctx =
          WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        hibernate_session = factory.openSession();

        // Unlike the other actions, this looks the user up fresh by principal name on every call
        // and does not use the session-cached user object.
        RegisteredUserHDO user = DataHelper.lookupRegisteredUserByUsername(hibernate_session, request.getUserPrincipal().getName());
    
        // A user who has never chosen any content has no list yet.
        if ( user.getPersonalContent() == null ) {
          SelectedContentListHDO content = new SelectedContentListHDO();
          content.setUser(user);
          // The new list is saved in this session and linked both ways: the list points to the
          // user here, and the user points to the list on the next line.
          hibernate_session.save(content);
          user.setPersonalContent(content);
        }
        // Clearing first makes the posted ids the whole new list. Example: ids ["3","7"] with item
        // 7 not found leaves a list holding only item 3.
        user.getPersonalContent().getContentList().clear();
  
        // Questionable solution to refreshing whole personal content list
        for (int i=0;i<selected_content.length;i++) {
          System.err.println("Result of get selected content : "+selected_content[i]);
          // A non-numeric id throws NumberFormatException, which is not caught here.
          Long content_item_id = new Long(Long.parseLong(selected_content[i]));
          ContentItemHDO item = DataHelper.lookupContentItemById(hibernate_session, content_item_id);
          if ( item != null )
            user.getPersonalContent().getContentList().add(new SelectedContentDBO(item));
        }
  
        hibernate_session.update(user);
        hibernate_session.flush();
        // Committed on the JDBC connection directly, because no Hibernate Transaction wraps the
        // work.
        hibernate_session.connection().commit();
      }
      catch( DataHelperException dhe ) {
        dhe.printStackTrace();
      }
      catch ( HibernateException he )
      {
        he.printStackTrace();
      }
      catch ( SQLException sqle )
      {
        sqle.printStackTrace();
      }
      finally {
        try {
          hibernate_session.close();
        }
        catch ( Exception e )
        {
        }
      }
    }

    return mapping.findForward("success");
  }
}
