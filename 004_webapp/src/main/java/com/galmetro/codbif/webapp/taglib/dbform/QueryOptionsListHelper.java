package com.galmetro.codbif.webapp.taglib.dbform;

import java.util.ArrayList;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Options from a query whose rows are {option, label}, such as
 * "select c, c.name from c in class com.example.CollectionHDO". A "?" in the query stands for the
 * object that the form is editing.
 */
public class QueryOptionsListHelper implements OptionsListHelper {

  private String query;

  public QueryOptionsListHelper(String query) {
    this.query = query;
  }

  public List getOptions(Session session, Object caller_context_object) {
    try {
      if ( query.indexOf('?') >= 0 ) {
        return session.find(query, caller_context_object, Hibernate.entity(caller_context_object.getClass()));
      }
      return session.find(query);
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
      return new ArrayList();
    }
  }
}
