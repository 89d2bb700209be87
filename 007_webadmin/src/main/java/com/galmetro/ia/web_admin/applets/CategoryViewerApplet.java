/*
 * Shows the term tree inside a scroll pane and copies the user's current selection into a form on
 * the host page. init reads the service_url and session_id applet parameters and builds the model
 * from them. Each selection change updates selected_categories, then writes the joined names and
 * ids into the term_names and term_ids fields of the page's first form through JSObject.
 */
package com.galmetro.ia.web_admin.applets;

import com.galmetro.ia.web_admin.shared.TermNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JApplet;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import netscape.javascript.JSObject;

public class CategoryViewerApplet extends JApplet implements TreeSelectionListener {

  private JTree tree = null;

  /**
   * Holds TermNode objects in the order they were selected. Removal relies on TermNode's inherited
   * equals, which is object identity. That matches because each node caches its children list and
   * so hands out the same objects.
   */
  private ArrayList selected_categories = new ArrayList();

  public void init() {
    String service_url = getParameter("service_url");
    String sessionid = getParameter("session_id");

    tree=new JTree(new CategoryTreeModel(service_url,sessionid));
    tree.addTreeSelectionListener(this);

    // A failure here is only logged, and the current look and feel stays.
    String laf = UIManager.getSystemLookAndFeelClassName();
    try {
      UIManager.setLookAndFeel(laf);
    }
    catch (UnsupportedLookAndFeelException exc) {
      System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
    }
    catch (Exception exc) {
      System.err.println("Error loading " + laf + ": " + exc);
    }

    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(new JScrollPane(tree), BorderLayout.CENTER);
  }

  // The tree stays while the page is left and shown again, and goes with the applet
  public void destroy() {
    if ( tree != null ) {
      // The tree sits inside a scroll pane, which is what was added to the content pane
      Component scroll_pane = SwingUtilities.getAncestorOfClass(JScrollPane.class, tree);
      getContentPane().remove(scroll_pane != null ? scroll_pane : tree);
      tree=null;
    }
  }

  public void valueChanged(TreeSelectionEvent e) {
    System.err.println("treeSelectionChange");
    JSObject win = JSObject.getWindow(this);
    JSObject form = (JSObject)win.eval("document.forms[0]");

    // Track added and removed selections, then set the value in the controls.
    TreePath[] paths = e.getPaths();
    // The event carries only the paths whose state changed. isAddedPath tells apart a new
    // selection from one that was dropped.
    for ( int i=0; i<paths.length; i++ ) {

      if ( e.isAddedPath(i) ) {
        selected_categories.add(paths[i].getLastPathComponent());
      }
      else {
        selected_categories.remove(paths[i].getLastPathComponent());
      }

    }

    // For example, selecting "Alpha" (id 3) and then "Beta" (id 7) gives "Alpha, Beta" and "3,7".
    StringWriter text_sw = new StringWriter();
    StringWriter id_sw = new StringWriter();

    for ( Iterator iterator = selected_categories.iterator(); iterator.hasNext(); ) {
      TermNode tn = (TermNode)iterator.next();

      text_sw.write(tn.getTerm());
      id_sw.write(tn.getId());
  
      // Separators go only between entries. An empty selection therefore writes empty strings,
      // which clears both fields.
      if ( iterator.hasNext() ) {
        text_sw.write(", ");
        id_sw.write(",");
      }
    }

    if ( form != null ) {
      JSObject selected_postings_control = (JSObject) form.getMember("term_names");
      if ( selected_postings_control != null ) {
        selected_postings_control.setMember("value", text_sw.toString());
      }

      JSObject selected_postings_id_control = (JSObject) form.getMember("term_ids");
      if ( selected_postings_id_control != null ) {
        selected_postings_id_control.setMember("value", id_sw.toString());
      }
    }
    else {
      System.err.println("form object was null");
    }

  }
}
