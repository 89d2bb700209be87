/*
 * Adds a category under the authority given by auth_id and marks it as top level with an IS-A link
 * to the shared System category TOP-LEVEL-TERM. Both categories are looked up or created through
 * DataHelper in a Hibernate session from the Spring context. The new category is then saved,
 * flushed and committed. Any error is stored as the request's message and sends the user to fail;
 * success returns to the success page with auth_id attached.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.semantics.AuthorityHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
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
 * This action adds a new top level category to an authority.
 */
public final class AddTopLevelCategory extends Action {

  private Logger log = Logger.getLogger(SaveUserDetails.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {

    request.getSession();
    String auth_id = request.getParameter("auth_id");
    String new_cat_name = request.getParameter("NewCatName");
    String new_cat_desc = request.getParameter("NewCatDescription");

    Session sess = null;


    // Without auth_id or NewCatName nothing is stored, and the plain success forward is used with
    // no auth_id appended.
    if ( ( auth_id != null ) &&
        ( new_cat_name != null ) )
    {
      try
      {
        WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        sess = factory.openSession();

        System.err.println("Lookup or create "+auth_id+":"+new_cat_name);

        // A non-numeric auth_id throws NumberFormatException, which the catches below do not
        // cover.
        AuthorityHDO auth = DataHelper.lookupAuthorityById( sess, new Long(Long.parseLong(auth_id)) );

        // The marker category is created on the first call and reused afterwards, so every
        // top-level category links to the same one.
        CategoryHDO top_level_term = DataHelper.lookupOrCreateCategory(sess,
                                                                       "System",
                                                                       "TOP-LEVEL-TERM");

        // If the name already exists under this authority, that category is reused and receives
        // the IS-A link and the description.
        CategoryHDO new_cat = DataHelper.lookupOrCreateCategory(sess,
                                                                auth.getName(),
                                                                new_cat_name);

        if ( new_cat_desc != null )
          new_cat.setDescription(new_cat_desc);

        new_cat.getLinksFromThisCategory().add(new CategoryLinkHDO(new_cat, top_level_term, "IS-A"));

        sess.save(new_cat);
        // Flush sends the pending inserts before the commit on the underlying connection.
        sess.flush();
        sess.connection().commit();
      }
      catch (HibernateException he)
      {
        he.printStackTrace();
        request.setAttribute("message", "The category was not added: "+he.getMessage());
      }
      catch (DataHelperException dhe)
      {
        dhe.printStackTrace();
        request.setAttribute("message", "The category was not added: "+dhe.getMessage());
      }
      catch (SQLException sqle)
      {
        sqle.printStackTrace();
        request.setAttribute("message", "The category was not added: "+sqle.getMessage());
      }
      finally
      {
        try
        {
          sess.close();
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    }
    else
    {
      System.err
          .println("Unhandled error: From term or required link type null");
      return mapping.findForward("success");
    }

    // A failed lookup or save shows the scheme's page again with the message
    if ( request.getAttribute("message") != null )
      return mapping.findForward("fail");

    // The success path is copied and extended, so the configured forward itself is unchanged; for
    // example, auth_id 7 gives the path plus "?auth_id=7".
    ActionForward actionForward = mapping.findForward("success");
    ActionForward newActionForward = new ActionForward( actionForward );
    newActionForward.setPath(actionForward.getPath()+"?auth_id="+auth_id); // Pass the selected ID back
    return  newActionForward;
  }
}
