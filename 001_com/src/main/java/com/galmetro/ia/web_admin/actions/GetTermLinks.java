/*
 * Answers a tree browser's request for the children of one node in a subject-term hierarchy. The
 * "term_id" parameter is a colon-separated node id; execute reads its prefix and calls one helper,
 * which appends TermNode entries (id, name, description) to a shared list placed in the
 * "object_to_send" request attribute. The ids a helper produces are the ids the next request sends
 * back. ROOT lists authorities as "AUTH:n", an authority offers "AUTH-TAXON:n" and "AUTH-AtoZ:n",
 * the A to Z entry expands to 26 "AUTH-ALPHA:n:X" letters, and letters, taxonomy roots and
 * narrower terms all yield "TERM:n". One Hibernate session per request is passed to each helper
 * and closed at the end.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.semantics.AuthorityHDO;
import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.web_admin.shared.TermNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.type.Type;
import net.sf.hibernate.type.TypeFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class GetTermLinks extends Action
{
  private Logger log =  Logger.getLogger(GetTermLinks.class.getName());

  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
    Session                hibernate_session= null;
    // Every helper appends to this list; it stays empty when the prefix matches no branch.
    ArrayList              related_terms       = new ArrayList();

    try
    {
      WebApplicationContext   ctx   = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
      SessionFactory          factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
      hibernate_session = factory.openSession();

      String term_id = request.getParameter("term_id");

      if ( term_id != null )
      {
        // "ROOT" is matched case-insensitively, as are all the prefixes below.
        if ( term_id.equalsIgnoreCase("ROOT") )
        {
          // Get the list of subject authorities
          getAuthorities(related_terms, hibernate_session);
        }
        else
        {
          // For example "AUTH-ALPHA:12:B" splits into ["AUTH-ALPHA", "12", "B"] and "TERM:40" into
          // ["TERM", "40"]. Each branch reads components[1] or components[2] without a length
          // check, so ids must carry the parts their prefix expects.
          String components[] = term_id.split(":");
          if ( components[0].equalsIgnoreCase("AUTH") )
          {
            getAuthorityTerms(related_terms,components[1], hibernate_session);
          }
          else if ( components[0].equalsIgnoreCase("AUTH-TAXON") )
          {
            getRootTermsForAuthority(related_terms, components[1], hibernate_session);
          }
          else if ( components[0].equalsIgnoreCase("AUTH-AtoZ") )
          {
            // Two overloads share this name: two arguments build the letter list, while the
            // AUTH-ALPHA branch passes the letter too and queries categories.
            getAlphaList(related_terms, components[1], hibernate_session);
          }
          else if ( components[0].equalsIgnoreCase("AUTH-ALPHA") )
          {
            getAlphaList(related_terms, components[1], components[2], hibernate_session);
          }
          else if ( components[0].equalsIgnoreCase("TERM") )
          {
            getRelatedTerms(related_terms, components[1], hibernate_session);
          }
        }
      }
      else
      {
        // A request without term_id gets a single error node instead of an empty list.
        related_terms.add(new TermNode("ERROR","Error","Error"));
      }
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
    finally
    {
      try
      {
        hibernate_session.close();
      }
      catch ( Exception e )
      {
      }
    }

    request.setAttribute("object_to_send",related_terms);
    return mapping.findForward("success");
  }

  /**
   * Lists every authority as a top-level node whose id "AUTH:<id>" routes back to
   * getAuthorityTerms. A query error is printed and whatever was added stays in the list.
   */
  private void getAuthorities(ArrayList related_terms, Session sess)
  {
    try
    {
      List list = sess.find("from a in class com.galmetro.ia.semantics.AuthorityHDO");

      Iterator iterator = list.iterator();

      while ( iterator.hasNext() )
      {
        AuthorityHDO auth = (AuthorityHDO) iterator.next();

        related_terms.add(new TermNode("AUTH:"+auth.getId(), auth.getName(), auth.getDescription()));
      }
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
  }

  /**
   * Adds the two fixed views of an authority without touching the database; the session argument
   * is not used. Their ids route to getRootTermsForAuthority and to the letter list.
   */
  private void getAuthorityTerms(ArrayList related_terms,String authority_id,Session sess)
  {
    related_terms.add(new TermNode("AUTH-TAXON:"+authority_id,
                                   "Subject Taxonomy",
                                   "Subject Taxonomy"));
    related_terms.add(new TermNode("AUTH-AtoZ:"+authority_id,
                                   "A to Z Listing",
                                   "A to Z Listing"));

  }

  /**
   * Adds one node per letter from A to Z, each id carrying the authority id and the letter, e.g.
   * "AUTH-ALPHA:12:C". No query is run.
   */
  private void getAlphaList(ArrayList related_terms,
                            String authority_id,
                            Session sess)
  {
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":A","A","A"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":B","B","B"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":C","C","C"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":D","D","D"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":E","E","E"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":F","F","F"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":G","G","G"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":H","H","H"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":I","I","I"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":J","J","J"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":K","K","K"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":L","L","L"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":M","M","M"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":N","N","N"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":O","O","O"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":P","P","P"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":Q","Q","Q"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":R","R","R"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":S","S","S"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":T","T","T"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":U","U","U"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":V","V","V"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":W","W","W"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":X","X","X"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":Y","Y","Y"));
    related_terms.add(new TermNode("AUTH-ALPHA:"+authority_id+":Z","Z","Z"));
  }

  /**
   * Finds the categories of one authority whose names start with the given letter, each returned
   * as a "TERM:<id>" node.
   */
  private void getAlphaList(ArrayList related_terms,String authority_id, String alpha, Session sess)
  {
    try
    {
      // The authority id must be decimal integer text because it is bound as an Integer.
      int content_authority_id = Integer.parseInt(authority_id);
      // Appending "%" makes a LIKE prefix pattern: letter "B" becomes "B%", matching names that
      // begin with B.
      Object[] values ={ new Integer(content_authority_id), alpha+"%" };
      Type[] types = { TypeFactory.basic("java.lang.Integer"), TypeFactory.basic("java.lang.String") };
      List list = sess.find("select c from com.galmetro.ia.semantics.CategoryHDO c where c.authority.id = ? and c.name like ?",values,types);

      Iterator iterator = list.iterator();
      while ( iterator.hasNext() )
      {
        CategoryHDO cat = (CategoryHDO) iterator.next();

        related_terms.add(new TermNode("TERM:"+cat.getId(),
                                       cat.getName(),
                                       cat.getDescription()));
      }
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
  }

  /**
   * Finds the root terms of an authority: its categories that have an outgoing link to a category
   * whose authorityCode is 'TOP-LEVEL-TERM'.
   */
  private void getRootTermsForAuthority(ArrayList related_terms,String authority_id,Session sess)
  {
    try
    {
      int content_authority_id = Integer.parseInt(authority_id);
      Object[] values ={ new Integer(content_authority_id) };
      Type[] types = { TypeFactory.basic("java.lang.Integer") };
      // The join produces one row per matching link, so a category with two such links is returned
      // twice.
      List list = sess.find("select c from com.galmetro.ia.semantics.CategoryHDO c join c.linksFromThisCategory cat_link where c.authority.id = ? and cat_link.to.authorityCode='TOP-LEVEL-TERM'",values,types);

      Iterator iterator = list.iterator();
      while ( iterator.hasNext() )
      {
        CategoryHDO cat = (CategoryHDO) iterator.next();

        related_terms.add(new TermNode("TERM:"+cat.getId(),
                                       cat.getName(),
                                       cat.getDescription()));
      }
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
  }


  /**
   * Lists the narrower terms of one category by following its outgoing links.
   */
  private void getRelatedTerms(ArrayList related_terms, String term_id,Session sess)
  {
    try
    {
      int category_id = Integer.parseInt(term_id);
      Object[] values ={ new Integer(category_id) };
      Type[] types = { TypeFactory.basic("java.lang.Integer") };
      // Looking up by id returns at most one category, so only the first result is used.
      List list = sess.find("from c in class com.galmetro.ia.semantics.CategoryHDO where c.id = ?",values,types);

      Iterator iterator = list.iterator();

      if ( iterator.hasNext() )
      {
        CategoryHDO cat = (CategoryHDO) iterator.next();
        Set links = cat.getLinksFromThisCategory();
        Iterator link_iterator = links.iterator();
        while ( link_iterator.hasNext() )
        {
          CategoryLinkHDO link = (CategoryLinkHDO) link_iterator.next();
          // Only links whose relation is "NT", in any case, are followed; links with no relation
          // are skipped.
          if ( ( link.getRelation() != null ) && ( link.getRelation().equalsIgnoreCase("NT") ) )
          {
            // The child id is "TERM:<target id>", so expanding that node runs this same lookup one
            // level further down.
            related_terms.add(new TermNode("TERM:"+link.getTo().getId(),link.getTo().getName(),link.getTo().getDescription()));
          }
        }
      }
      else
      {
        // An id that matches no category gives a single "BUG" node rather than an empty list.
        related_terms.add(new TermNode("BUG","BUG","BUG"));
      }
    }
    catch ( HibernateException he )
    {
      he.printStackTrace();
    }
  }

}
