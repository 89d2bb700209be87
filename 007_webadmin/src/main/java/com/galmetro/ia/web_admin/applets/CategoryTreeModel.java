/*
 * Builds a Swing tree of TermNode values whose children are fetched lazily from an HTTP service.
 * The tree starts at a fixed local root. Whenever the JTree asks about a node's children, the node
 * calls back into getChildrenFor, which requests service_url with that node's term_id and reads
 * one serialized List from the response. While that List is read, each class in the stream is
 * checked by isExpectedClass. Any failure is printed and yields null, so the node shows no
 * children and asks again later.
 */
package com.galmetro.ia.web_admin.applets;

import com.galmetro.ia.web_admin.shared.TermDataSource;
import com.galmetro.ia.web_admin.shared.TermNode;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class CategoryTreeModel implements TreeModel, TermDataSource {

  private String service_url=null;
  private String session_id=null;
  /**
   * The root is built locally, so its id "ROOT" is the first term_id sent to the service, to fetch
   * the top-level terms.
   */
  private TermNode root = new TermNode("ROOT","Top","Top of the classification trees");

  public CategoryTreeModel(String service_url, String session_id) {
    this.service_url = service_url;
    this.session_id = session_id;
  }

  public void addTreeModelListener(TreeModelListener l) {
  }

  public Object getChild(Object parent, int index) {
    return ((TermNode)parent).getChildren(this).get(index);
  }

  // Children the service could not give (null) count as none, and are asked for again next time
  public int getChildCount(Object parent) {
    List children = ((TermNode)parent).getChildren(this);
    return children == null ? 0 : children.size();
  }

  public int getIndexOfChild(Object parent, Object child) {
    List children = ((TermNode)parent).getChildren(this);
    return children == null ? -1 : children.indexOf(child);
  }

  public Object getRoot() {
    return root;
  }

  /**
   * JTree calls this for every visible row, so drawing a row triggers the children request for
   * that node, not just expanding it. Once a node's children are non-null they are kept by the
   * node and not requested again.
   */
  public boolean isLeaf(Object node) {
    if ( getChildCount(node) > 0 ) {
      return false;
    }
    return true;
  }

  public void removeTreeModelListener(TreeModelListener l) {
  }

  public void valueForPathChanged(TreePath path, Object newValue) {
  }

  
  public List getChildrenFor(String term_id) {
    List result = null;

    try {
      // For example, the root node produces service_url + "?term_id=ROOT". The term_id is appended
      // as it stands.
      URL url = new URL(service_url+"?term_id="+term_id);
      URLConnection c = url.openConnection();
      c.setDoInput(true);
      c.setDoOutput(true);
      c.setUseCaches(false);
      c.setDefaultUseCaches(false);
  
      // Each class descriptor read from the stream passes through resolveClass before it is
      // loaded. A name that isExpectedClass refuses ends the read with InvalidClassException. That
      // exception is an IOException, so the catch below prints it and result stays null. Dynamic
      // proxy classes are refused outright.
      ObjectInputStream in = new ObjectInputStream(c.getInputStream()) {
        protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
          if ( !isExpectedClass(desc.getName()) ) {
            throw new InvalidClassException(desc.getName(), "Unexpected class in term data");
          }
          return super.resolveClass(desc);
        }

        protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
          throw new InvalidClassException("Unexpected proxy class in term data");
        }
      };
      result=(List)in.readObject();
      in.close();
    }
    catch ( MalformedURLException murle ) {
      murle.printStackTrace();
    }
    catch ( IOException ioe ) {
      ioe.printStackTrace();
    }
    catch ( ClassNotFoundException cnfe ) {
      cnfe.printStackTrace();
    }

    return result;
  } 

  /**
   * Accepts primitive arrays, and TermNode or classes that sit directly in java.lang or java.util,
   * or arrays of them. Example: "[[Ljava.util.ArrayList;" has two dimensions and element
   * "java.util.ArrayList", so it is accepted. "java.util.concurrent.X" is rejected because a dot
   * follows the prefix.
   */
  private static boolean isExpectedClass(String name) {
    int dims = 0;
    while ( dims < name.length() && name.charAt(dims) == '[' ) {
      dims++;
    }
    String element = name.substring(dims);
    if ( dims > 0 ) {
      // A single character after the brackets is a primitive type code, as in "[I" for an int
      // array.
      if ( element.length() == 1 ) {
        return true;
      }
      // Object arrays encode their element as "Lname;", so the wrapper is removed before the name
      // checks below.
      if ( element.startsWith("L") && element.endsWith(";") ) {
        element = element.substring(1, element.length()-1);
      }
    }
    if ( element.equals(TermNode.class.getName()) ) {
      return true;
    }
    String[] packages = { "java.lang.", "java.util." };
    for ( int i=0; i<packages.length; i++ ) {
      if ( element.startsWith(packages[i]) && element.indexOf('.', packages[i].length()) < 0 ) {
        return true;
      }
    }
    return false;
  }
}
