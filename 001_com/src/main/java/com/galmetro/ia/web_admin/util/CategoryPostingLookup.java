package com.galmetro.ia.web_admin.util;

import com.galmetro.codbif.webapp.action.dbform.RecordLookupHandler;
import com.galmetro.ia.resources.CategoryPostingHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;

/**
 * Looks categories up by name for the record editor: each category of that name gives a row
 * holding a new posting to it, whose posting type is the first parameter.
 */
public class CategoryPostingLookup implements RecordLookupHandler {

  public List lookup(Session hibernate_session, String search_value, String param_1, String param_2, String param_3) {
    List rows = new ArrayList();
    try {
      List categories = hibernate_session.find("from c in class com.galmetro.ia.semantics.CategoryHDO where c.name = ?",
                                               search_value, Hibernate.STRING);
      for ( Iterator i = categories.iterator(); i.hasNext(); ) {
        CategoryPostingHDO posting = new CategoryPostingHDO();
        posting.setPostingType(DataHelper.lookupOrCreateCategory(hibernate_session, "CategoryRelations", param_1));
        posting.setCategory((CategoryHDO) i.next());
        rows.add(new Object[] { posting });
      }
    }
    catch ( HibernateException he ) {
      he.printStackTrace();
    }
    catch ( DataHelperException dhe ) {
      dhe.printStackTrace();
    }
    return rows;
  }
}
