/*
 * Builds an RSS feed of the resources linked to either a category or an interest profile, chosen
 * by the "type" and "id" request parameters. A Hibernate session from the Spring-managed factory
 * runs one of two queries. Each returned resource becomes a feed item, and the feed rendered as
 * "rdf" text is put in the "rss_output" request attribute for the "success" view. Any exception is
 * printed and the view is still forwarded to, without that attribute.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.resources.ResourceHDO;
import com.rsslibj.elements.Channel;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.Query;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public final class GetRSSFeed extends Action
{
  public ActionForward execute(ActionMapping mapping,
                               ActionForm form,
                               HttpServletRequest request,
                               HttpServletResponse response)
  {
	Session sess = null;
	
	try
	{
	  // Stays null unless one of the type/id branches below builds a query.
	  Query q=null;
	  WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
	  SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
	  sess = factory.openSession();
	  String type = request.getParameter("type");
	  String id = request.getParameter("id");
	
	  // A "category" id is parsed as an int and a "profile" id as a long, matching the parameter
	  // binding each query uses.
	  if (type.equals("category"))
	  {
	    if (id != null && !id.equals(""))
		{
	      System.out.println("Creating category query statement " + id);
	      // Resources reach a category through postings: the category's resources collection holds
	      // posting objects, and each posting's resource is selected.
	      q = sess.createQuery("select posting.resource from com.galmetro.ia.semantics.CategoryHDO category join category.resources posting where category.id = ?");
	      q.setInteger(0, Integer.parseInt(id));
		}
	      else
	      {
		    System.out.println("Error1");
		  }
		}
		  else if (type.equals("profile"))
		  {
			if (id != null && !id.equals("")) 
			{
		      System.out.println("Creating profile query statement");
		      // The profile path has one more hop: profile, then its interests, then each
		      // interest's postings, then the posting's resource.
		      q = sess.createQuery("select posting.resource from com.galmetro.ia.profile.InterestProfileHDO profile join profile.interests interest join interest.resources posting where profile.id = ?");
		      q.setLong(0, Long.parseLong(id));
			}
			  else
			  {
			    System.out.println("Error2");
			  }
		  }
		    else
		    {
			  System.out.println("Error3");
		    }
		
	// If type or id was missing or not recognised, q is still null, so this line throws and
	// control goes to the catch without setting the feed.
	System.out.println("Query set: " + q.getQueryString());
    List list = q.list();
    Iterator list_iterator = list.iterator();
	
	System.out.println("List size: " + list.size()); 
	
	Channel channel = new Channel();
	
	channel.setDescription("IT4Me");
	channel.setLink("http://feeds.example/");
	channel.setTitle("IT4Me Test Output");
	  
    while ( list_iterator.hasNext() )
    {
      // Each row is a ResourceHDO because both queries select posting.resource.
      ResourceHDO resource = (ResourceHDO) list_iterator.next();
      String url = resource.getURL();
      String description = resource.getDescription();
      String title = resource.getTitle();
	  // Values are passed in URL, description, title order.
	  channel.addItem(url, description, title);
	}
	
	request.setAttribute("rss_output",channel.getFeed("rdf"));
	}
	catch (Exception e)
	{
	  e.printStackTrace();
	}
	finally
	{
	  try
	  {
	    // Releases the session whether or not the feed was built; exceptions from close are
	    // ignored.
	    sess.close();
	  }
	  catch (Exception e)
	  {
	  }
	}
	
    return mapping.findForward("success");
  }
  
}
