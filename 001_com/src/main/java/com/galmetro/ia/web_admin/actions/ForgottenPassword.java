/*
 * Handles the forgotten-password form. Given a mail address from the PasswordFormBean, it finds a
 * registered user with that address, reads the stored password from the user's
 * AuthenticationDetailsHDO, and mails it to the user's primary address through SimpleSender. A
 * blank or missing address, or one matching no user, gives the "validation_failure" forward with
 * an ActionMessage on the "mailAddress" property, while a match gives "success". The messages are
 * saved on the request in every path before forwarding.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.identity.AuthenticationDetailsHDO;
import com.galmetro.ia.identity.RegisteredUserHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;
import com.galmetro.ia.web_admin.form_beans.PasswordFormBean;
import com.galmetro.ia.web_admin.util.SimpleSender;

import java.util.Iterator;

import javax.mail.MessagingException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class ForgottenPassword extends Action
{
  public static Log log = LogFactory.getLog(ForgottenPassword.class);

  public ActionForward execute(
                               ActionMapping mapping, 
                               ActionForm form, 
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    PasswordFormBean reg_form = (PasswordFormBean) form;
    ActionMessages messages = new ActionMessages();
    // result_code is set only on the branches below. A caught exception raised before that leaves
    // it empty, and one raised while mailing leaves it "success".
    String result_code="";
    System.err.println("ForgottenPassword::execute");
    Session sess = null;

    if ( (reg_form.getMailAddress() != null ) && ( reg_form.getMailAddress().length() != 0 ) )
    {
      try
      {
        WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(this.getServlet().getServletContext());
        SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        sess = factory.openSession();


        String mail_address = reg_form.getMailAddress();
        if ( mail_address != null )
        {
          // Only the first user the iterator yields is used, even if several users share the
          // address.
          Iterator i = DataHelper.findUsersByEmail(sess,mail_address,true);
	
          if ( i.hasNext() )
          {
            result_code = "success";
            RegisteredUserHDO usr = (RegisteredUserHDO) i.next();
            // get(0) expects at least one details row for the user; an empty list throws
            // IndexOutOfBoundsException, which is not among the caught types.
            AuthenticationDetailsHDO details = (AuthenticationDetailsHDO) sess.find(
              "from a in class com.galmetro.ia.identity.AuthenticationDetailsHDO where a.user.id = ?", usr.getId(), Hibernate.LONG).get(0);
            sendEmail(sess,details.getPassword(),request,usr.getPrimaryEmail());
          }
          else
          {
            System.err.println("User not found");
            result_code="validation_failure";
            ActionMessage msg = new ActionMessage("password.unknown.mail_address");
            messages.add("mailAddress",msg);
          }
        }
        else
        {
          System.err.println("No mail address");
          result_code="validation_failure";
          ActionMessage msg = new ActionMessage("password.unknown.mail_address");
          messages.add("mailAddress",msg);
        }
      }
      catch (DataHelperException dhe) { dhe.printStackTrace(); }
      catch (HibernateException he) { he.printStackTrace(); }
      catch (MessagingException me) { me.printStackTrace(); }
      finally 
      {
        try
        {
          // sess can still be null here if the context or factory lookup failed; the resulting
          // NullPointerException is swallowed together with any failure of close.
          sess.close();
        }
        catch ( Exception e ) {}
      }
    }
    else
    {
      System.err.println("Mail address from form not found");
      ActionMessage msg = new ActionMessage("reg.missing.mail_address");
      messages.add("mailAddress",msg);
      result_code="validation_failure";
    }

    System.err.println("Result of forgotten pwd is "+result_code);

    saveMessages(request, messages);
    return mapping.findForward(result_code);
  }

  /**
   * Mails the password as the whole message body, with the subject "Your Password". The SMTP host
   * and sender come from system properties through DataHelper.getSystemProperty, with its defaults
   * as fallback, and an empty sender is replaced by a fixed fallback address. A MessagingException
   * from SimpleSender is rethrown unchanged to execute.
   */
  private void sendEmail(Session sess, String password, HttpServletRequest request, String to)
    throws MessagingException, DataHelperException
  {
    log.debug("sending Email");

    String smtpServer = DataHelper.getSystemProperty(sess,"smtp_server", "localhost");
    String from = DataHelper.getSystemProperty(sess,"email_from_name", "sender@mail.example");
    if ( ( from == null ) || ( from.length() < 1 ) )
      from = "error@pns";

    String subject = "Your Password";
    String body = password;
    try
    {
       SimpleSender.send(smtpServer, to, from, subject, body);
    }
    catch ( MessagingException e )
    {
      throw e;
    }
    log.debug("done sending Email");
  }
}
