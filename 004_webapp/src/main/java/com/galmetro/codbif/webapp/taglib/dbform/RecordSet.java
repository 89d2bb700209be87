/*
 * Renders a collection-valued property of the enclosing DbForm's DynaBean as an HTML table. The
 * table has an optional heading row, one row per member with one cell per configured member
 * property, optional per-row EDIT and DELETE submit buttons, and a final row of add buttons. The
 * buttons do not navigate: their onClick writes an action name and colon-separated parameters into
 * the form's dbform_action, action_control and action_params inputs before submitting. Rows are
 * identified only by their zero-based position in the collection's iteration order. Nothing is
 * rendered without a form, DynaBean or collection, and other failures are rethrown as
 * JspException.
 */
package com.galmetro.codbif.webapp.taglib.dbform;

import com.galmetro.codbif.webapp.util.DateConvert;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Displays a collection property of the enclosing dbform as a table, with optional
 * edit, delete and add buttons.
 */
public class RecordSet extends TagSupport {

  private String add_button_url=null;
  private String reciprical_pointer=null;
  private String reciprical_object=null;
  /**
   * Comma-separated class names, one add button per entry. It must be set whenever add_button_url
   * is.
   */
  private String class_name=null;
  /**
   * DynaBean property holding the collection. It is also the first edit parameter, the
   * action_control value for deletes and the second add parameter.
   */
  private String set_name=null;
  /**
   * Comma-separated member property names, one cell per name in order, with surrounding spaces
   * trimmed. When null, each row holds only its buttons.
   */
  private String set_member_field=null;
  private String add_button_text=null;
  private String column_headings=null;
  /**
   * "true" enables EDIT buttons, and "true:ctx" also passes ctx as the third edit parameter.
   */
  private String edit = null;
  /**
   * Only "true", in any letter case, enables DELETE buttons.
   */
  private String delete = null;

  /**
   * When id_name and list_item_url are both set, each non-null cell links to list_item_url
   * followed by the member's id_name value.
   */
  private String id_name = null;
  private String list_item_url = null;
  private String table_class = null;
  private String tr_class = null;
  private String th_class = null;
  private String td_class = null;
  private String button_class = null;

  public String getButton_class() {
    return button_class;
  }

  public void setButton_class(String button_class) {
    this.button_class = button_class;
  }

  public String getTable_class() {
    return table_class;
  }

  public void setTable_class(String table_class) {
    this.table_class = table_class;
  }

  public String getTd_class() {
    return td_class;
  }

  public void setTd_class(String td_class) {
    this.td_class = td_class;
  }

  public String getTh_class() {
    return th_class;
  }

  public void setTh_class(String th_class) {
    this.th_class = th_class;
  }

  public String getTr_class() {
    return tr_class;
  }

  public void setTr_class(String tr_class) {
    this.tr_class = tr_class;
  }

  public String getId_name() {
    return id_name;
  }

  public void setId_name(String id_name) {
    this.id_name = id_name;
  }


  public String getList_item_url() {
    return list_item_url;
  }

  public void setList_item_url(String list_item_url) {
    this.list_item_url = list_item_url;
  }

  public String getDelete() {
    return delete;
  }

  public void setDelete(String delete) {
    this.delete = delete;
  }

  public String getEdit() {
    return edit;
  }

  public void setEdit(String edit) {
    this.edit = edit;
  }

  public String getReciprocalObject() {
    return reciprical_object;
  }

  public void setReciprocalObject(String reciprical_object) {
    this.reciprical_object = reciprical_object;
  }

  public String getAdd_button_text() {
    return add_button_text;
  }

  public void setAdd_button_text(String add_button_text) {
    this.add_button_text = add_button_text;
  }

  public String getSet_member_field() {
    return set_member_field;
  }

  public void setSet_member_field(String set_member_field) {
    this.set_member_field = set_member_field;
  }

  public String getSet_name() {
    return set_name;
  }

  public void setSet_name(String set_name) {
    this.set_name = set_name;
  }

  public String getAdd_button_url() {
    return add_button_url;
  }

  public void setAdd_button_url(String add_button_url) {
    this.add_button_url = add_button_url;
  }
 
  public String getClass_name() {
    return class_name;
  }

  public void setClass_name(String class_name) {
    this.class_name = class_name;
  }

  public String getReciprical_pointer() {
    return reciprical_pointer;
  }

  public void setReciprical_pointer(String reciprical_pointer) {
    this.reciprical_pointer = reciprical_pointer;
  }

  public String getColumnHeadings() {
    return column_headings;
  }

  public void setColumnHeadings(String column_headings) {
    this.column_headings = column_headings;
  }

  public RecordSet() {
  }

  public int doStartTag()
    throws JspException {

    try {

      // Find the dbform parent so we can get the dynabean object to work with
      DbForm form_tag = (DbForm) findAncestorWithClass(this, DbForm.class);

      if (form_tag != null) {

        DynaBean db = form_tag.getDynaBean();

        if (db != null) {

          Object result = null;

          try {

            // An IllegalArgumentException from the lookup is treated as a missing property, so the
            // tag renders nothing.
            result = PropertyUtils.getProperty(db, set_name);

          } catch (IllegalArgumentException iae) {
            result = null;
          }

          System.out.println("Property "+set_name);

          // A null or non-collection value skips the whole table, with no error output.
          if ( ( result != null ) && ( result instanceof java.util.Collection ) ) {

            pageContext.getOut().write("<table");

            if ( table_class != null ) {
              pageContext.getOut().write(" class=\"" + table_class + "\" ");
            }
            pageContext.getOut().write(">");

            // Output heading row
            if ( column_headings != null ) {

              pageContext.getOut().write("<tr valign=\"top\" ");

              if ( tr_class != null ) {
                pageContext.getOut().write(" class=\"" + tr_class + "\" ");
              }
              pageContext.getOut().write(">");


              // Headings are split on commas and written as given, neither trimmed nor escaped.
              String headings[] = column_headings.split(",");
              for ( int i=0; i<headings.length; i++ ) {
                String out = "<th align=\"left\" ";

                if ( th_class != null ) {
                  out += " class=\"" + th_class + "\" ";
                }

                pageContext.getOut().write(out + ">" + headings[i] + "</th>");
              }

              pageContext.getOut().write("</tr>");
            }

            Collection s = (Collection)result;
            // Displaying the collection:
            // <tr><td><propertyname>=<propertyvalue></td></tr>

            int row_ctr = 0;

            // An empty collection still gets the table, the heading row and the add row, just no
            // member rows.
            if ( ( s != null ) && ( s.size() > 0 ) ) {
              Iterator i = s.iterator();

              String[] member_fields = null;

              if ( set_member_field == null ) {
                member_fields = new String[0];
              } else {
                member_fields = set_member_field.split(",");
              }


              while ( i.hasNext() ) {
                Object o = i.next();

                String delete_params =  o.getClass().getName()+":";
                delete_params +=  ( (set_name!=null)?set_name:"") +":";
                delete_params +=  ( (reciprical_pointer != null)?reciprical_pointer:"") +":";
                delete_params +=  ( (reciprical_object != null)?reciprical_object:"") +":";

                pageContext.getOut().write("<tr");

                if ( tr_class != null ) {
                  pageContext.getOut().write(" class=\"" + tr_class + "\"");
                }
                pageContext.getOut().write(">");

                for ( int fc=0; fc < member_fields.length; fc++) {
                  // Names are trimmed, so "name, dob" reads name and dob. A property the member
                  // lacks throws and fails the whole tag through the outer catch.
                  Object res = PropertyUtils.getProperty(o, member_fields[fc].trim() );
                  String item = "";
                  if ( res != null ) {
                    // The text is escaped before any link is wrapped around it, so the link markup
                    // itself stays intact. A null value leaves an empty cell.
                    String text = escapeHtml(res.toString());
                    item = text;

                    if ( ( id_name != null ) && ( list_item_url != null ) ) {
                      // The href is list_item_url with the escaped id appended: "view.do?id=" and
                      // id 42 give view.do?id=42. A null id leaves the plain text.
                      Object value = PropertyUtils.getProperty(o, id_name);
                      if (value != null) {
                        item = "<a href=\""+list_item_url;
                        item += escapeHtml(value.toString())+"\">";
                        item += text;
                        item += "</a>";
                      }
                    }  

                    // DateConvert receives the cell's final markup, and a non-empty result
                    // replaces the cell; otherwise the cell is kept as built.
                    String temp = DateConvert.getFormattedDateString(item);
                    if (  ( temp != null ) && ( temp.length() > 0 ) ) {
                      item = temp;
                    }
                  }

            	  pageContext.getOut().write("<td class=\"" + td_class  + "\">" + item + "</td>");
                }
		// The edit flag is split on colons: "true:detail" gives the context detail, while "true"
		// or "true:a:b" gives an empty context. Params are set_name:row:context, so the third row
		// of set items gives items:2:detail.
		if ( ( edit != null ) && edit.startsWith("true") ) {
                  String[] edit_params =  edit.split(":");
                  String context = ( edit_params.length == 2 ? edit_params[1] : "");
          	  pageContext.getOut().write("<td><input class=\"codbif_form_action_button\" type=\"submit\" value=\"EDIT\" onClick=\"this.form.dbform_action.value='EditDetailObject';this.form.action_params.value='" + set_name + ":" + row_ctr + ":"+context+"'\"></td>\n");
		}
		// DELETE sends set_name as action_control and the bare row index as action_params.
		if ( ( delete != null ) && ( delete.compareToIgnoreCase("true") == 0 ) ) {
          	  pageContext.getOut().write("<td><input class=\"codbif_form_action_button\" type=\"submit\" value=\"DELETE\" onClick=\"this.form.dbform_action.value='DeleteListMember';this.form.action_control.value='" + set_name + "';this.form.action_params.value='" + row_ctr + "'\"></td>\n");
		}

                // Counted after both buttons, so each row's buttons carry that member's zero-based
                // position in iteration order.
                row_ctr++;
                pageContext.getOut().write("</tr>");
              }

            }

            String out = "<tr valign=\"top\" ";
            if ( tr_class != null ) {
              out += " class=\"" + tr_class + "\" ";
            }
            out += ">";
            pageContext.getOut().write(out);

            pageContext.getOut().write("<td align=\"right\" nowrap=\"true\">");

            if ( add_button_url != null ) {
               
                // class_name and add_button_text must be set here, since a null one throws and
                // fails the tag. There is one button per class name, and texts and URLs are
                // matched to it by position.
                String[] class_names = class_name.split(",");
                String[] add_button_texts = add_button_text.split(",");
                String[] add_button_urls = add_button_url.split(",");

                for ( int b=0; b < class_names.length; b++ ) {
                  String params =  class_names[b]+":";
                  params +=  ( (set_name!=null)?set_name:"") +":";
                  params +=  ( (reciprical_pointer != null)?reciprical_pointer:"") +":";
                  params +=  ( (reciprical_object != null)?reciprical_object:"") +":";
                  // A class with no matching URL entry gets an empty last parameter. Classes A,B
                  // with URLs u1 give A:set:ptr:obj:u1 and B:set:ptr:obj:, and an unset pointer or
                  // object is written as empty.
                  params +=  ( (b < add_button_urls.length && add_button_urls[b] != null)?add_button_urls[b]:"");

                  String button_text = add_button_text;

                  // Missing texts fall back to Add: the text "New A" with classes A,B labels the
                  // second button Add.
                  if ( b < add_button_texts.length ) {
                    button_text = add_button_texts[b];
                  } else {
                    button_text = "Add";
                  }

                  String bc = "";

                  if ( button_class != null ) {
                    bc += "class=\""+button_class+"\"";
                  }

	          pageContext.getOut().write("<input "+bc+" type=\"submit\" value=\""+button_text + "\" ");
                  pageContext.getOut().write("onClick=\"this.form.dbform_action.value='CreateDetailObject';this.form.action_params.value='" + params + "'\">");
                }
            }
            pageContext.getOut().write("</td></tr>");

            pageContext.getOut().write("</table>");


          }

        }

      }

    } catch (IOException e) {
      e.printStackTrace();
      // Failures are printed to stderr and replaced by generic JspTagException or JspException
      // messages.
      throw new JspTagException("An IOException occurred.");
    } catch (Exception oe) {
      oe.printStackTrace();
      throw new JspException("Another exception occured.");
    }

      return SKIP_BODY;
  }

  public int doEndTag()
    throws JspException {
    return EVAL_PAGE;
  }

  /**
   * Replaces the five HTML-special characters with entities, so a<b&"c" becomes
   * a&lt;b&amp;&quot;c&quot;. s must not be null.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
    for ( int i=0; i<s.length(); i++ ) {
      char c = s.charAt(i);
      switch ( c ) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }


}
