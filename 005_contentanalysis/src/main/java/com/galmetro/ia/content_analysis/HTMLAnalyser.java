/*
 * Cleans an HTML page into an XHTML DOM with JTidy, turns it into an RDF DOM with a classpath XSLT
 * stylesheet, and fills ResourceInformation from that RDF. Every analysis property is passed to
 * the stylesheet as a parameter. After the transform, XPath reads the linkage hrefs, the title and
 * the description, and extra metadata is appended to rdf:Description. Transformer errors are
 * logged, not thrown, and the partly filled result is still returned. PDFAnalyser reuses
 * processAdditionalMetadata and the Dublin Core namespace field.
 */
package com.galmetro.ia.content_analysis;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeIterator;
import org.w3c.tidy.Tidy;

public class HTMLAnalyser implements ContentAnalysisPlugin {

  private static Log log = LogFactory.getLog(HTMLAnalyser.class);

  // Classpath resource used to turn the tidied page into RDF
  protected static String stylesheet = "/html_to_rdf.xsl";
  /**
   * Namespace for every dc: element and attribute created here and in PDFAnalyser.
   */
  protected static String dc_ns = "http://purl.org/dc/elements/1.1/";

  public ResourceInformation process(InputStream is, Map analysis_props, List additional_metadata) {
    ResourceInformation result = new ResourceInformation();

    // Base for resolving relative linkage hrefs, and also the result's identity.
    URL url = (URL) analysis_props.get("url");

    result.setMimeType((String) analysis_props.get("content_type"));

    try {

      log.debug("Tidying URL stream...");
      // XHTML and XML output make the parsed page well-formed, so the stylesheet can read it as a
      // DOM; quiet mode with warnings off keeps JTidy from reporting on malformed pages.
      Tidy tidy = new Tidy();
      tidy.setMakeClean(true);
      tidy.setDropFontTags(true);
      tidy.setShowWarnings(false);
      tidy.setXHTML(true);
      tidy.setXmlOut(true);
      tidy.setTidyMark(false);
      tidy.setQuiet(true);

      // Passing no output stream means only the parsed DOM is wanted, with nothing written out.
      Document dom_page = tidy.parseDOM(is, null);

      TransformerFactory tFactory = TransformerFactory.newInstance();

      log.debug("Using "+stylesheet+" to compile results...");
      // The stylesheet is loaded from the classpath root on every call, and a new Transformer is
      // compiled each time.
      Source xslSource = new StreamSource(HTMLAnalyser.class.getResourceAsStream(stylesheet));
      Transformer transformer = tFactory.newTransformer(xslSource);

      transformer.clearParameters();

      if ( analysis_props != null ) {
        // Set up any extracted properties coming from the client
        Iterator i1 = analysis_props.keySet().iterator();
        // Each non-null key that has a non-null value becomes a stylesheet parameter of the same
        // name. For example, "url" is passed as the URL object and "content_type" as a string.
        while ( i1.hasNext() ) {
          Object o = i1.next();
          if ( o != null ) {
            String key = o.toString();
            Object value = analysis_props.get(key);
            if ( value != null )
              transformer.setParameter(key,value);
          }
        }
      }
      else {
        log.debug("No transformer properties available");
      }
      

      DOMResult domres = new DOMResult();
      // The transform starts at the tidied page's document element, and its output goes into a new
      // DOM.
      transformer.transform(new DOMSource(dom_page.getDocumentElement()), domres);

      // The root of the transform output is stored; the later XPath queries run against this node.
      result.setRDF(((Document)domres.getNode()).getDocumentElement());

      // "//linkage" matches linkage elements at any depth. Each href is resolved against the page
      // URL, so "../b.html" on a page at /docs/a.html yields /b.html.
      NodeIterator i = XPathAPI.selectNodeIterator(result.getRDF(),"//linkage");
      Node n = i.nextNode();
      while ( n != null ) {
        if ( n instanceof Element ) {
          String value = ((Element)n).getAttribute("href");

          try {
            result.addLinkage(new URL(url,value));
          }
          catch ( MalformedURLException murle ) {
            // A malformed href is printed and skipped, and the loop goes on to the next linkage
            // element.
            murle.printStackTrace();
          }
        }

        n = i.nextNode();
      }

      result.setIdentity(url.toString());
      // Title and description stay null when the stylesheet produced no matching text node.
      result.setTitle(getValue(result.getRDF(),"/rdf:RDF/rdf:Description/dc:title/text()"));
      result.setDescription(getValue(result.getRDF(),"/rdf:RDF/rdf:Description/dc:description/text()"));

      // Now add any additional metadata information to the result document.
      Node description_node = XPathAPI.selectSingleNode(result.getRDF(),"/rdf:RDF/rdf:Description");
      // Called only after the transform succeeds, so a transformer error leaves the RDF without
      // extra metadata.
      processAdditionalMetadata(description_node,additional_metadata);
    }
    catch (javax.xml.transform.TransformerConfigurationException tce) {
      log.warn("Problem",tce);
    }
    catch (javax.xml.transform.TransformerException te) {
      log.warn("Problem",te);
    }

    return result;
  }

  private String nvl(String s1, String s2) {
    return s1!=null?s1:s2;
  }

  private String getValue(Node node, String path) 
  {
    // Returns the value of the first node the path selects. It returns null when nothing matches,
    // when the match has no node value (as with an element), or when XPath fails. This is why
    // paths here end in text().
    String result = null;

    try {
      Node res = XPathAPI.selectSingleNode(node,path);
      if ( res != null && res.getNodeValue() != null )
        result = res.getNodeValue().toString();
    }
    catch ( javax.xml.transform.TransformerException te ) {
      log.warn("Problem extracting data from RDF tree",te);
    }

    return result;
  }


    // rdf_description_node is the DOM node. additional_metadata is a list of AdditionalMetadataVO instances that should be
    // added to the <rdf:Description/>.
    static void processAdditionalMetadata(Node rdf_description_node, List additional_metadata) {
        // Entries are handled in list order, and repeated entries each add their own element.
        // Names not listed below, and null names, are ignored.
        Iterator i = additional_metadata.iterator();
        AdditionalMetadataVO add_value;
        while ( i.hasNext() ) {
            add_value = (AdditionalMetadataVO) i.next();
            log.debug("Testing additional metadata: "+add_value);
            // The match ignores case, so "Subject" and "dc.SUBJECT" both give dc:subject.
            if (add_value.getName()!=null && (add_value.getName().equalsIgnoreCase("subject") || add_value.getName().equalsIgnoreCase("DC.subject"))) {
                // The element is created in the description's own document so that it can be
                // appended to it.
                Node new_node = rdf_description_node.getOwnerDocument().createElementNS(dc_ns,"dc:subject");
                 new_node.appendChild(rdf_description_node.getOwnerDocument().createTextNode(add_value.getValue()));
          // A scheme, when present, becomes a namespaced dc:authority attribute on the new
          // element.
          if ( add_value.getScheme() != null )
                    ((Element)new_node).setAttributeNS(dc_ns,"dc:authority",add_value.getScheme());

                rdf_description_node.appendChild(new_node);
            }
            else if (add_value.getName()!=null && (add_value.getName().equalsIgnoreCase("category"))) {
                Node new_node = rdf_description_node.getOwnerDocument().createElementNS(dc_ns,"dc:category");
                 new_node.appendChild(rdf_description_node.getOwnerDocument().createTextNode(add_value.getValue()));
          if ( add_value.getScheme() != null )
                    ((Element)new_node).setAttributeNS(dc_ns,"dc:authority",add_value.getScheme());

                rdf_description_node.appendChild(new_node);
            }
            else if (add_value.getName()!=null && (add_value.getName().equalsIgnoreCase("dc.publisher"))) {
                Node new_node = rdf_description_node.getOwnerDocument().createElementNS(dc_ns,"dc:publisher");
                 new_node.appendChild(rdf_description_node.getOwnerDocument().createTextNode(add_value.getValue()));
          if ( add_value.getScheme() != null )
                    ((Element)new_node).setAttributeNS(dc_ns,"dc:authority",add_value.getScheme());

                rdf_description_node.appendChild(new_node);
            }
            else if (add_value.getName()!=null && (add_value.getName().equalsIgnoreCase("dc.language"))) {
                Node new_node = rdf_description_node.getOwnerDocument().createElementNS(dc_ns,"dc:language");
                 new_node.appendChild(rdf_description_node.getOwnerDocument().createTextNode(add_value.getValue()));
          if ( add_value.getScheme() != null )
                    ((Element)new_node).setAttributeNS(dc_ns,"dc:authority",add_value.getScheme());

                rdf_description_node.appendChild(new_node);
            }
            else if (add_value.getName()!=null && (add_value.getName().equalsIgnoreCase("dc.rights"))) {
                Node new_node = rdf_description_node.getOwnerDocument().createElementNS(dc_ns,"dc:rights");
                 new_node.appendChild(rdf_description_node.getOwnerDocument().createTextNode(add_value.getValue()));
          if ( add_value.getScheme() != null )
                    ((Element)new_node).setAttributeNS(dc_ns,"dc:authority",add_value.getScheme());

                rdf_description_node.appendChild(new_node);
            }
        }
    }
}
