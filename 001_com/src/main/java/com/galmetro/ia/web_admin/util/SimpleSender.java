/*
 * Sends one plain-text message. Host and port are split from a single string, a session is built
 * from those properties, and the message is handed to Transport; any failure reaches the caller as
 * a MessagingException.
 */
package com.galmetro.ia.web_admin.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain text mail through an SMTP server.
 */
public class SimpleSender {

  /**
   * smtp_host may carry a port, as in "localhost:2525".
   */
  public static void send(String smtp_host, String to, String from, String subject, String body) throws MessagingException {
    Properties props = new Properties();
    // For example, "localhost:2525" becomes host "localhost" and port "2525". A string with no
    // colon yields one element, so no port property is set.
    String[] host = smtp_host.split(":");
    props.put("mail.smtp.host", host[0]);
    if ( host.length > 1 ) {
      props.put("mail.smtp.port", host[1]);
    }
    Message message = new MimeMessage(Session.getInstance(props));
    message.setFrom(new InternetAddress(from));
    // Strict checking is turned off, so "to" may hold several addresses separated by commas.
    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to, false));
    message.setSubject(subject);
    message.setText(body);
    Transport.send(message);
  }
}
