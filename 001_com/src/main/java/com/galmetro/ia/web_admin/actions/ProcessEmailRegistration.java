/*
 * Creates a registered user whose login name is the email1 request parameter and whose password is
 * the password parameter, and grants it the "StandardUser" role. The execute method builds a
 * RegisteredUserHDO and an AuthenticationDetailsHDO linked to it, saves both in one Hibernate
 * session, then flushes and commits through the JDBC connection. Any data-helper, Hibernate or SQL
 * failure changes the result to "validation_failure" and adds a global "reg.failed" message for
 * the form page. The result string is also the name of the forward returned.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.AuthenticationDetailsHDO;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.identity.RoleHDO;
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
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

//-----------------------------------------------------------------------------
public final class ProcessEmailRegistration extends Action {

  private Logger log = Logger.getLogger(ProcessEmailRegistration.class.getName());


  // ---------------------------------------------------------------------------
  //   Registers a new standard user keyed on the supplied email address
  // ---------------------------------------------------------------------------
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    Session sess = null;
    // Starts as "success" and is changed only by the catch blocks; the final value is used
    // directly as the forward name.
    String result = "success";

    try {
      WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        sess = factory.openSession();

        RegisteredUserHDO user = new RegisteredUserHDO();

        AuthenticationDetailsHDO auth_method = new AuthenticationDetailsHDO();
        // The email address serves as the username. The user record itself gets no name, email or
        // postcode set here.
        auth_method.setUsername(request.getParameter("email1"));
        auth_method.setPassword(request.getParameter("password"));
        auth_method.setUser(user);

        // The role is fetched in the same session as the save, so it can be added to the grants of
        // the new authentication record.
        RoleHDO standard_user_role = DataHelper.roleByName(sess,"StandardUser");
        auth_method.getGrants().add(standard_user_role);

        // The user is saved before the authentication record that points to it. Flush then writes
        // both, and the commit goes to the JDBC connection because no Hibernate transaction is
        // opened.
        sess.save(user);
        sess.save(auth_method);
        sess.flush();
        sess.connection().commit();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
      result = "validation_failure";
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
      result = "validation_failure";
    }
    catch ( SQLException sqle ) {
      sqle.printStackTrace();
      result = "validation_failure";
    }
    finally {
      try {
        sess.close();
      }
      catch ( Exception e ) {
      }
    }

    // The form comes back saying the user was not stored
    if ( result.equals("validation_failure") ) {
      // saveMessages places the messages on the request so the returned form can show
      // "reg.failed".
      ActionMessages messages = new ActionMessages();
      messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("reg.failed"));
      saveMessages(request, messages);
    }
    return mapping.findForward(result);
  }
}
