package com.galmetro.ia.web_admin.applets;

import com.galmetro.ia.web_admin.shared.TermDataSource;
import com.galmetro.ia.web_admin.shared.TermNode;

import java.util.List;

import javax.swing.tree.TreeModel;

public class CategoryTreeModel implements TreeModel, TermDataSource {

  private TermNode root = new TermNode("ROOT","Top","Top of the classification trees");
  private String service_url = null;
  private String session_id = null;


  /** Create a new model whose child nodes are fetched on demand from
   *  the given service URL.
   */
  public CategoryTreeModel(String service_url, String session_id) {
    super();
    this.service_url = service_url;
    this.session_id = session_id;
  }


  // TreeModel
  public void addTreeModelListener(javax.swing.event.TreeModelListener l){
    // Model for the tree is static, no listeners needed for change
    // of state as it will never occur.
  }

  public Object getChild(Object parent, int index){
    return ((TermNode)parent).getChildren(this).get(index);
  }

  public int getChildCount(Object parent){
    return ((TermNode)parent).getChildren(this).size();
  }

  public int getIndexOfChild(Object parent, Object child){
    return ((TermNode)parent).getChildren(this).indexOf(child);
	}


  public Object getRoot(){
    return root;
  }

  public boolean isLeaf(Object node){
    if(getChildCount(node) > 0)
      return false;
    return true;
  }

  public void removeTreeModelListener(javax.swing.event.TreeModelListener l){
    // Model for the tree is static, no listeners needed for change
    // of state as it will never occur.
  }

  public void valueForPathChanged(javax.swing.tree.TreePath path, Object newValue){
    // As above, this is a strict one-way tree.
  }

  public List getChildrenFor( String term_id ) {

    List result = null;

    try {
      // Set up the URL for the service that will return us the child nodes.
      java.net.URL url = new java.net.URL(service_url+"?term_id="+term_id);

      java.net.URLConnection connection = url.openConnection();
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setDefaultUseCaches(false);

      java.io.ObjectInputStream input = new java.io.ObjectInputStream(connection.getInputStream()) {
        protected Class resolveClass(java.io.ObjectStreamClass desc) throws java.io.IOException, ClassNotFoundException {
          if ( !isPermittedClass(desc.getName()) )
            throw new java.io.InvalidClassException(desc.getName(), "Unexpected class in term list");
          return super.resolveClass(desc);
        }

        protected Class resolveProxyClass(String[] interfaces) throws java.io.IOException, ClassNotFoundException {
          throw new java.io.InvalidClassException("Unexpected proxy class in term list");
        }
      };

      result = (List)(List)input.readObject();

      input.close();

    } catch(java.net.MalformedURLException murle) {
      murle.printStackTrace();

    } catch(java.io.IOException ioe) {
      ioe.printStackTrace();

    } catch(ClassNotFoundException cnfe) {
      cnfe.printStackTrace();
    }
		return result;
  }

  private static boolean isPermittedClass(String name) {
    String n = name;
    while ( n.startsWith("[") )
      n = n.substring(1);
    if ( name.startsWith("[") ) {
      if ( n.length() == 1 )
        return true;
      if ( n.startsWith("L") && n.endsWith(";") )
        n = n.substring(1, n.length() - 1);
    }
    if ( n.equals(TermNode.class.getName()) )
      return true;
    int dot = n.lastIndexOf('.');
    String pkg = dot >= 0 ? n.substring(0, dot) : "";
    return pkg.equals("java.lang") || pkg.equals("java.util");
  }
}
