package com.galmetro.ia.web_admin.applets;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import netscape.javascript.JSObject;

/**
 * Plays the browser for CategoryViewerApplet: shows it in a window, gives it the parameter
 * service_url (the first argument, by default the GetTermLinks mapping of the web application
 * running here) and shows the page's form fields term_names and term_ids, which the applet fills
 * as terms are selected.
 */
public class CategoryViewerExample {

  /**
   * A text field of the page's form; the applet sets its "value".
   */
  static class FormField extends JSObject {
    JTextField text = new JTextField(40);

    public void setMember(String name, Object value) {
      super.setMember(name, value);
      if ( name.equals("value") ) {
        text.setText(value.toString());
      }
    }
  }

  public static void main(String[] args) {
    final String service_url = args.length > 0 ? args[0] : "http://localhost:8080/it4me/getTermLinks.do";

    CategoryViewerApplet applet = new CategoryViewerApplet();
    applet.setStub(new AppletStub() {
      public boolean isActive() { return true; }
      public URL getDocumentBase() { return null; }
      public URL getCodeBase() { return null; }
      public String getParameter(String name) { return name.equals("service_url") ? service_url : null; }
      public AppletContext getAppletContext() { return null; }
      public void appletResize(int width, int height) { }
    });

    FormField term_names = new FormField();
    FormField term_ids = new FormField();
    JSObject form = (JSObject) JSObject.getWindow(applet).eval("document.forms[0]");
    form.setMember("term_names", term_names);
    form.setMember("term_ids", term_ids);

    applet.init();
    applet.start();

    JPanel fields = new JPanel(new GridLayout(2, 2));
    fields.add(new JLabel("term_names"));
    fields.add(term_names.text);
    fields.add(new JLabel("term_ids"));
    fields.add(term_ids.text);

    JFrame frame = new JFrame("Categories");
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.getContentPane().add(applet, BorderLayout.CENTER);
    frame.getContentPane().add(fields, BorderLayout.SOUTH);
    frame.setSize(500, 400);
    frame.setVisible(true);
  }
}
