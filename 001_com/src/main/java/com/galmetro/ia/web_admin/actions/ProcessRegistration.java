/*
 * Validates a submitted registration form and, when it passes, creates a new user with the
 * "StandardUser" role. Every field check runs, so all problems are reported together, each message
 * keyed to its form field. Only when none has failed does it open a Hibernate session and reject a
 * username already in use. Otherwise it saves a RegisteredUserHDO and its
 * AuthenticationDetailsHDO, then flushes and commits. The result string is also the forward name,
 * and the collected messages are saved on the request before forwarding.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.AuthenticationDetailsHDO;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.identity.RoleHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;
import com.galmetro.ia.web_admin.form_beans.RegistrationFormBean;

import java.sql.SQLException;
import java.util.Iterator;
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
public final class ProcessRegistration extends Action {

  private Logger log = Logger.getLogger(ProcessEmailRegistration.class.getName());


  // ---------------------------------------------------------------------------
  //   Validates the registration form and creates a new standard user
  // ---------------------------------------------------------------------------
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response) {

    RegistrationFormBean reg_form = (RegistrationFormBean) form;
    ActionMessages messages = new ActionMessages();

    // An empty value means no outcome yet. Validation sets "validation_failure", a completed save
    // sets "success", and an exception leaves it empty so the later check turns it into a failure
    // with "reg.failed".
    String result = "";
    // The checks are independent ifs rather than else-ifs, so a form missing both username and
    // password collects two messages.
    if ( (reg_form.getUsername()==null) || (reg_form.getUsername().length()==0) ) {
      ActionMessage msg = new ActionMessage("reg.missing.username");
      messages.add("username",msg);
      result="validation_failure";
    }

    if ( (reg_form.getPassword()==null) || (reg_form.getPassword().length()==0) ) {
      ActionMessage msg = new ActionMessage("reg.missing.password");
      messages.add("password",msg);
      result="validation_failure";
    }

    if ( (reg_form.getConfirmPassword()==null) || (reg_form.getConfirmPassword().length()==0) ) {
      ActionMessage msg = new ActionMessage("reg.missing.confirmation_password");
      messages.add("confirmPassword",msg);
      result="validation_failure";
    }

    if ( (reg_form.getPostcode()==null) || (reg_form.getPostcode().length()==0) ) {
      ActionMessage msg = new ActionMessage("reg.missing.postcode");
      messages.add("postcode",msg);
      result="validation_failure";
    }

    // This also runs when the confirmation is blank. For example, password "abc" with an empty
    // confirmation gets both the missing and the mismatch message on confirmPassword. A null
    // password skips the mismatch check.
    if ( ( reg_form.getPassword() != null ) && ! reg_form.getPassword().equals(reg_form.getConfirmPassword()) ) {
      ActionMessage msg = new ActionMessage("reg.password.mismatch");
      messages.add("confirmPassword",msg);
      result="validation_failure";
    }

    // Fields we want are set up, and the validation checks.
    if ( result.equals("validation_failure") ) {
      System.err.println("Validation failure... go back to web page");
    }
    else {
      Session sess = null;
      try {
        WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
          sess = factory.openSession();


          // Check that the supplied username does not duplicate an existing name
          String username = reg_form.getUsername();
          // Any result returned for the username counts as a duplicate and sends the form back.
          Iterator i = DataHelper.findUsers(sess,username, true);
          if ( i.hasNext() ) {
            // Duplicate username - raise validation error and go back to registration page with a warning
            ActionMessage msg = new ActionMessage("reg.duplicate.username");
            messages.add("username",msg);
            result="validation_failure";
          }
          else {
            // We have a username and the password matches and we don't already have a user of that name

            RegisteredUserHDO user = new RegisteredUserHDO();

            AuthenticationDetailsHDO auth_method = new AuthenticationDetailsHDO();
            auth_method.setUsername(username);
            auth_method.setPassword(reg_form.getPassword());

            // Set the user name if the form sets one
            String name_str = reg_form.getUsername();
            if ( ( name_str != null ) && ( name_str.length() > 0 ) )
              user.setName(name_str);
            else
              user.setName(username);

            // Email is optional and is stored only when non-empty. Postcode gets the same guard
            // below, although validation already requires a postcode.
            String email_str = reg_form.getEmail();
            if ( ( email_str != null ) && ( email_str.length() > 0 ) )
              user.setPrimaryEmail(email_str);

            String postcode_str = reg_form.getPostcode();
            if ( ( postcode_str != null ) && ( postcode_str.length() > 0 ) )
              user.setPostcode(postcode_str);

            auth_method.setUser(user);

            RoleHDO standard_user_role = DataHelper.roleByName(sess,"StandardUser");
            auth_method.getGrants().add(standard_user_role);

            // The user is saved before the authentication record that refers to it. The commit
            // goes to the JDBC connection because no Hibernate transaction is used.
            sess.save(user);
            sess.save(auth_method);
            sess.flush();
            sess.connection().commit();
            result = "success";
          }
      }
      catch ( DataHelperException dhe ) {
        dhe.printStackTrace();
      }
      catch ( HibernateException he ) {
        he.printStackTrace();
      }
      catch ( SQLException sqle ) {
        sqle.printStackTrace();
      }
      finally {
        try {
          sess.close();
        }
        catch ( Exception e ) {
        }
      }

      // An error above leaves no result: the form comes back saying the user was not stored
      if ( result.length() == 0 ) {
        messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("reg.failed"));
        result = "validation_failure";
      }
    }

    System.err.println("Result of process reg is "+result);

    // Messages are saved on every path, so field and global errors reach the form page whichever
    // branch ran.
    this.saveMessages(request,messages);

    return mapping.findForward(result);
  }
}
