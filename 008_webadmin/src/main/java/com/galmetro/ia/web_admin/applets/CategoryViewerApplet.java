package com.galmetro.ia.web_admin.applets;

import com.galmetro.ia.web_admin.shared.TermNode;

import java.awt.BorderLayout;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JScrollPane;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import netscape.javascript.JSObject;

public class CategoryViewerApplet extends javax.swing.JApplet implements TreeSelectionListener {

  private javax.swing.JTree tree = null;
  private ArrayList selected_categories = new ArrayList();
  
  public void init() {
    String service_url = getParameter("service_url");

    String sessionid = getParameter("session_id");

    tree = new javax.swing.JTree( new CategoryTreeModel(service_url, sessionid) );
    tree.addTreeSelectionListener(this);

    // Use the system look and feel.
    String laf = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(laf);
    } catch (javax.swing.UnsupportedLookAndFeelException exc) {
      System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
    } catch (Exception exc) {
      System.err.println("Error loading " + laf + ": " + exc);
    }

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  public void stop() {
    if(tree != null) {
      getContentPane().remove(tree);
      tree = null;
    }
  }

  public void valueChanged(TreeSelectionEvent e) {
    System.err.println("treeSelectionChange");
    JSObject win = JSObject.getWindow(this);
    JSObject form = (JSObject) win.eval("document.forms[0]");
    TreePath[] paths = e.getPaths();

    for (int i =0; i<paths.length; i++) {
      if (e.isAddedPath(i)) {
        selected_categories.add(paths[i].getLastPathComponent());
      } else {
        selected_categories.remove(paths[i].getLastPathComponent());
      }
    }


    StringWriter text_sw = new StringWriter();
    StringWriter id_sw = new StringWriter();
    for (Iterator i = selected_categories.iterator(); i.hasNext(); ) {
      TermNode tn = (TermNode) i.next();
      text_sw.write(tn.getTerm());
      id_sw.write(tn.getId());
      if (i.hasNext()) {
        text_sw.write(", ");
        id_sw.write(",");
      }
    }

    if ( form != null ) {
      JSObject selected_postings_control = (JSObject) form.getMember("term_names");
      if ( selected_postings_control != null ) {
        selected_postings_control.setMember("value",text_sw.toString());
      }
      JSObject selected_postings_id_control = (JSObject) form.getMember("term_ids");
      if ( selected_postings_id_control != null ) {
        selected_postings_id_control.setMember("value",id_sw.toString());
      }
    }
    else {
      System.err.println("form object was null");
    }
  }
}
