/*
 * Stand-in for the maker's query-descriptor library, which no registry serves. A descriptor is
 * an element with a title attribute whose child elements are the fields of the form, e.g.
 * <query title="Resources"><text name="query.title" label="Title"/></query>.
 */
package com.galmetro.QueryDescriptor;

import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class QueryDescriptorHelper {

  public QueryDescriptor parseQueryDescriptorXML(String xml) throws Exception {
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader(xml))).getDocumentElement();
    QueryDescriptor qd = new QueryDescriptor(root.getAttribute("title"));
    for ( Node n = root.getFirstChild(); n != null; n = n.getNextSibling() ) {
      if ( n instanceof Element ) {
        Map field = new LinkedHashMap();
        field.put("type", n.getNodeName());
        NamedNodeMap attrs = n.getAttributes();
        for ( int i=0; i<attrs.getLength(); i++ ) {
          field.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        }
        qd.getFields().add(field);
      }
    }
    return qd;
  }
}
