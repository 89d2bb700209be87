package com.galmetro.codbif.webapp.action.dbform;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.metadata.ClassMetadata;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class HibernateObjectId {

  private static Log log = LogFactory.getLog(HibernateObjectId.class);
  
  public HibernateObjectId() {
  }
  
  /** 
   * A core concept of the codbif framework is that of an Opaque Object ID (OID). An OID is a unique identifer for a specific class capable of unambiguously describing any record we are ever likely to want to 
   * reference from within the system. In our case, it looks like the following :
   *   org.mycompany.someobjects:139
   *   org.mycompany.sada:jik83s9kx
   *   org.mycompany.sada:*NEW*
   * etc
   */
  public static String toObjectIDString(Object object, Session owner) throws HibernateException {
    String result = null;

    if (object != null) {
      Class object_class = object.getClass();
      ClassMetadata class_metadata = owner.getSessionFactory().getClassMetadata(object_class);
      if (class_metadata != null) {
        try {
          class_metadata.getIdentifierType().getReturnedClass();
          String identifier = class_metadata.getIdentifierPropertyName();
  
          Object identifier_value = PropertyUtils.getProperty(object, identifier);
          if (identifier_value != null) {
            result = object_class.getName() + ":" + identifier_value;
          }
          else {
            result = object_class.getName() + ":*NEW*";
          }
        }
        catch (Exception e) {
          e.printStackTrace();
        }
      }
      else {
        log.debug("No class metadata for that object");
      }
    }
    else {
      log.debug("Asked to create OID for null object, returning null");
    }
  
    log.debug("Result of toObjectIDString=" + result);
    return result;
  }
  
  /**
   * Given an oid as above, instantiate an object
   */
  public static Object objectFromKey(String oid, Session owner) throws HibernateException, ClassNotFoundException, InstantiationException, IllegalAccessException {
    Object result = null;
  
    if (oid.equalsIgnoreCase("**NULL**")) {
      // If we're really, really asked to load a null id, return null.
      return null;
    }
  
    String components[] = oid.split(":");
    String class_name = components[0];
    String key_str = components[1];
  
    log.debug("objectFromKey for " + key_str);
    Class required_class = Class.forName(class_name);
  
    ClassMetadata class_metadata = owner.getSessionFactory().getClassMetadata(required_class);
  
    if (class_metadata != null) {
      Class identifier_type = class_metadata.getIdentifierType().getReturnedClass();
      Serializable key = null;
  
      // The key should be marshalled according to its class.
      // Http parameters are strings. We have a component (identifier_type, key_str)
      if (key_str.equals("*NEW*")) {
        // Key is the special value *NEW*, which is a request to create a new instance
        result = required_class.newInstance();
      }
      else {
        if (identifier_type.equals(Long.class)) {
          key = new Long(key_str);
        }
        else if (identifier_type.equals(String.class)) {
          key = key_str;
        }
        else {
          key = (Serializable) ConvertUtils.convert(key_str, identifier_type);
        }
  
        // If we have an actual key we can get on with grabbing the actual object.
        result = owner.get(required_class, key);
      }
    }
  
    return result;
  }
  
  public static Object resolveCollectionObject(Object parent, String collection_attr_name, String index, String reciprocal_property_name, String reciprocal_object_name, String new_instance_class,
      boolean add) {
    Object new_object = null;
    log.debug("resolveCollectionObject(coll_attr=" + collection_attr_name + " idx=" + index + ")");
  
    if ((collection_attr_name != null) && (collection_attr_name.length() > 0) && (index != null) && (index.length() > 0)) {
      try {
        // The context object, must be an entity object with a collection valued attribute called collection_attr_name
        Collection c = (Collection) PropertyUtils.getProperty(parent, collection_attr_name);
  
        if (index.equals("*NEW*")) {
          log.debug("Creating new collection object");
          // Create a new instance of the correct entity
          new_object = createNewCollectionObject(parent, new_instance_class, collection_attr_name, reciprocal_property_name, reciprocal_object_name, add);
        }
        else {
          log.debug("Fetching collection member");
          // We're editing a row from the collection
          Object arr[] = c.toArray();
          new_object = arr[Integer.parseInt(index)];
        }
      }
      catch (NoSuchMethodException nsme) {
        log.warn("Problem looking up collection record", nsme);
      }
      catch (IllegalAccessException iae) {
        log.warn("Problem looking up collection record", iae);
      }
      catch (InvocationTargetException ite) {
        log.warn("Problem looking up collection record", ite);
      }
    }
    else {
      new_object = parent;
    }
  
    log.debug("All done");
    return new_object;
  }
  
  /**
   * Here we create a new object
   */
  private static Object createNewCollectionObject(Object parent, String class_name_of_new_object, String collection_attr_name, String reciprocal_property_name, String reciprocal_object_name,
      boolean add) {
    Object new_object = null;
  
    log.debug("createNewCollectionObject");
  
    try {
      // Create a new record of the right type
      System.err.println("new row of class " + class_name_of_new_object);
  
      Class new_object_class = Class.forName(class_name_of_new_object);
      new_object = new_object_class.newInstance();
  
      if (add == true) {
        // Add our new thing to the parent collection
        Collection c = (Collection) PropertyUtils.getProperty(parent, collection_attr_name);
        c.add(new_object);
      }
  
      if ((reciprocal_property_name != null) && (!reciprocal_property_name.equals(""))) {
        System.err.println("set attr " + reciprocal_property_name + " to " + (reciprocal_object_name != null ? reciprocal_object_name : "root object"));
        // Set the reciprocal link if necessary
        Object reciprocal_object = null;
  
        if ((reciprocal_object_name != null) && (!reciprocal_object_name.equals("")) && (!reciprocal_object_name.equals("null"))) {
          log.debug("reciprocal_object_name : " + reciprocal_object_name);
  
          reciprocal_object = PropertyUtils.getProperty(parent, reciprocal_object_name);
  
          log.debug("value is : " + reciprocal_object);
        }
        else {
          reciprocal_object = parent;
        }
  
        PropertyUtils.setProperty(new_object, reciprocal_property_name, reciprocal_object);
      }
    }
    catch (ClassNotFoundException cnfe) {
      log.warn("Problem creating edit record controller", cnfe);
    }
    catch (InstantiationException ie) {
      log.warn("Problem creating edit record controller", ie);
    }
    catch (IllegalAccessException iae) {
      log.warn("Problem creating edit record controller", iae);
    }
    catch (InvocationTargetException ite) {
      log.warn("Problem creating edit record controller", ite);
    }
    catch (NoSuchMethodException nsme) {
      log.warn("Problem creating edit record controller", nsme);
    }
  
    log.debug("Done");
    return new_object;
  }
}
