/*
 * Links an existing category, given by its numeric id, to a category found or created from a typed
 * "authority:term" name. It then returns to a page chosen by the link type. The request supplies
 * term_id, LinkType and NewCatName, and optionally NewCatDescription and default_authority. A
 * Hibernate session from the Spring context does the lookups, and the changes are committed
 * through its JDBC connection. For NT and BT links a reciprocal link is added in the other
 * direction, so both categories point at each other. Failures leave a message in the request
 * instead of changing the forward.
 */
package com.galmetro.ia.web_admin.actions;

import com.galmetro.ia.semantics.CategoryHDO;
import com.galmetro.ia.semantics.CategoryLinkHDO;
import com.galmetro.ia.util.DataHelper;
import com.galmetro.ia.util.DataHelperException;

import java.sql.SQLException;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * This action adds a new link to a category.
 */
public final class AddCategoryLink extends Action {

	private Logger log = Logger.getLogger(SaveUserDetails.class.getName());


    public ActionForward execute(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) {

    	// Creates the HTTP session if there is none; the returned session is not used here.
    	request.getSession();
    	String default_authority = request.getParameter("default_authority");
    	String from_term = request.getParameter("term_id");
    	String required_link_type = request.getParameter("LinkType");
    	String recip_link_type = null;
    	String to_term = null;
    	String new_cat_desc = null;
    	String forward = "other";

    	Session sess = null;

    	// Both term_id and LinkType must be present; otherwise nothing is stored and the success
    	// forward is used.
    	if ( ( from_term != null ) &&
    		 ( required_link_type != null ) ) {

    		try {
        		WebApplicationContext ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(getServlet().getServletContext());
        		SessionFactory factory = (SessionFactory) ctx.getBean("INodeSessionFactory");
        		sess = factory.openSession();

    			to_term = request.getParameter("NewCatName");
    			new_cat_desc = request.getParameter("NewCatDescription");

        		// Only NT and BT have a reciprocal type: NT pairs with BT and forwards to child,
        		// and BT pairs with NT and forwards to parent. Every other type, including one not
        		// listed here, keeps forward at other and leaves recip_link_type null.
        		if ( required_link_type.equals("NT") ) {
        			recip_link_type = "BT";
        			forward = "child";
        		}
        		else if ( required_link_type.equals("BT") ) {
        			recip_link_type = "NT";
        			forward = "parent";
        		}
        		else if ( required_link_type.equals("USE") ) {
        			forward = "other";
        		}
        		else if ( required_link_type.equals("SYN") ) {
        			forward = "other";
        		}
        		else if ( required_link_type.equals("EQU") ) {
        			forward = "other";
        		}
        		else if ( required_link_type.equals("ISA") ) {
        			forward = "other";
        		}
        		else if ( required_link_type.equals("NPT") ) {
        			forward = "other";
        		}
        		else if ( required_link_type.equals("PT") ) {
        			forward = "other";
        		}

				System.err.println("From Term : "+from_term);
    			// A non-numeric term_id throws NumberFormatException, which is not among the
    			// caught types, so it leaves execute after the finally block has run.
    			Long category_id = new Long(Long.parseLong(from_term));
    			CategoryHDO cat = DataHelper.categoryById(sess,category_id);

        		// install a new semantic link
    			String to_term_str = null;
    			String auth_name = null;
    			String[] components = splitAuthority(to_term);

				// A bare term takes the default_authority parameter, or failing that the source
				// category's own authority. So "Rivers" with no default under authority X becomes
				// X:Rivers, while "A:Rivers" gives authority A and term Rivers.
				if ( components.length == 1 ) {
					if ( default_authority != null )
						auth_name=default_authority;
					else
				  		auth_name = cat.getAuthority().getName();
				  to_term_str = components[0];
				}
				else if ( components.length == 2 ) {
					auth_name = components[0];
					to_term_str = components[1];
				}
				else {
					System.err.println("ERROR: Parse of "+to_term+" failed");
				}

				System.err.println("Lookup or create "+auth_name+":"+to_term_str);
    			CategoryHDO new_cat = DataHelper.lookupOrCreateCategory(sess,
    			                                                        auth_name,
    			                                                        to_term_str);

    			if ( new_cat_desc != null )
    			  new_cat.setDescription(new_cat_desc);

    			System.out.println("***** Adding category link: "+cat.getId()+", "+new_cat.getId()+", "+required_link_type);
    			cat.getLinksFromThisCategory().add(new CategoryLinkHDO(cat,new_cat, required_link_type));
        		if ( recip_link_type != null ) {
        			System.out.println("***** Adding category link: "+new_cat.getId()+", "+cat.getId()+", "+recip_link_type);
        			new_cat.getLinksFromThisCategory().add(new CategoryLinkHDO(new_cat,cat, recip_link_type));
        		}

        		// Only cat is passed to update. Flush sends the pending SQL to the connection, and
        		// the commit that follows makes it durable.
        		sess.update(cat);
	   			sess.flush();
	   			sess.connection().commit();
        	}
        	catch ( HibernateException he ) {
        		he.printStackTrace();
        		request.setAttribute("message", "The link was not added: "+he.getMessage());
        	}
        	catch ( DataHelperException dhe ) {
        		dhe.printStackTrace();
        		request.setAttribute("message", "The link was not added: "+dhe.getMessage());
        	}
        	catch ( SQLException sqle ) {
        	  sqle.printStackTrace();
        	  request.setAttribute("message", "The link was not added: "+sqle.getMessage());
        	}
        	finally {
        		// If opening the session failed, sess is null and close throws; this catch absorbs
        		// that along with any real close error.
        		try {
        			sess.close();
        		}
        		catch ( Exception e ) {
        			e.printStackTrace();
        		}
        	}
    	}
    	else {
    		System.err.println("Unhandled error: From term or required link type null");
    		return mapping.findForward("success");
    	}

   		// A failed save forwards by link type too, and the category's page shows the message.
   		return( mapping.findForward(forward) );
	}

	// Splits "authority:term" into its two parts, or returns just the term.
	private String[] splitAuthority(String term) {
		String[] retval = null;
		int pos = term.indexOf(":");
		// Splits at the first colon only, and only when the colon is not the first character:
		// "A:b:c" gives A and b:c, while ":b" stays the single component ":b".
		if ( pos > 0 ) {
			retval = new String[2];
			retval[0] = term.substring(0,pos);
			retval[1] = term.substring(pos+1,term.length());
		}
		else {
			retval = new String[1];
			retval[0] = term;
		}

		return(retval);
	}



}
