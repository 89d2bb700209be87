/*
 * Loads a PDF with PDFBox and copies its document information into ResourceInformation, both as
 * fields and as DC.* attributes. It then builds an rdf:RDF/rdf:Description DOM by hand, so the
 * result has the same shape as HTMLAnalyser's, and adds extra metadata through
 * HTMLAnalyser.processAdditionalMetadata. A read error becomes an UncheckedIOException, and the
 * PDF document is closed in finally on every path.
 */
package com.galmetro.ia.content_analysis;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDDocumentInformation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Reads only the PDF's document information with PDFBox, and gives its title and description as the
 * RDF that HTMLAnalyser gives for a page. No body text or linkage is produced.
 */
public class PDFAnalyser implements ContentAnalysisPlugin {

  private static Log log = LogFactory.getLog(HTMLAnalyser.class);

  protected static String stylesheet = "/html_to_rdf.xsl";
  private static final String RDF_NS = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

  public ResourceInformation process(InputStream is, Map analysis_props, List additional_metadata) {
    ResourceInformation result = new ResourceInformation();

    // Supplies both the identity and the rdf:about attribute.
    URL url = (URL) analysis_props.get("url");

    result.setMimeType((String) analysis_props.get("content_type"));


    PDDocument document = null;
    Writer writer = null;
    try
    {
      document = PDDocument.load( is );

      PDDocumentInformation info = document.getDocumentInformation();

      // The document information goes to standard error, not to the logger.
      System.err.println( "Page Count=" + document.getPageCount() );
      System.err.println( "Title=" + info.getTitle() );
      System.err.println( "Author=" + info.getAuthor() );
      System.err.println( "Subject=" + info.getSubject() );
      System.err.println( "Keywords=" + info.getKeywords() );
      System.err.println( "Creator=" + info.getCreator() );
      System.err.println( "Producer=" + info.getProducer() );
      System.err.println( "Creation Date=" + info.getCreationDate() );
      System.err.println( "Modification Date=" + info.getModificationDate() );
      System.err.println( "Trapped=" + info.getTrapped() );

      // build/set result
      result.setIdentity(url.toString());
      result.setTitle(info.getTitle());
      // The description repeats the title, because no separate description is read from the PDF.
      result.setDescription(info.getTitle());
      // These attributes take the values just as PDFBox returns them. The two dates are not
      // converted to strings.
      result.set("DC.Title",info.getTitle());
      result.set("DC.Author",info.getAuthor());
      result.set("DC.Subject",info.getSubject());
      result.set("DC.Keywords",info.getKeywords());
      result.set("DC.Creator",info.getCreator());
      result.set("DC.Producer",info.getProducer());
      result.set("DC.Date-Created",info.getCreationDate());
      result.set("DC.Date-Modified",info.getModificationDate());

      // The RDF that the submission service imports, with the task's additional metadata
      Document rdf = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = (Element) rdf.appendChild(rdf.createElementNS(RDF_NS, "rdf:RDF"));
      // createElementNS records the namespace but adds no xmlns attribute. The rdf and dc prefixes
      // are therefore declared on the root as attributes, so serialisers and prefix-based lookups
      // can find them.
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:rdf", RDF_NS);
      root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", HTMLAnalyser.dc_ns);
      Element description = (Element) root.appendChild(rdf.createElementNS(RDF_NS, "rdf:Description"));
      description.setAttributeNS(RDF_NS, "rdf:about", url.toString());
      // dc:title and dc:description are both added only when a title exists, because the
      // description is that same title.
      if ( result.getTitle() != null ) {
        description.appendChild(rdf.createElementNS(HTMLAnalyser.dc_ns, "dc:title")).appendChild(rdf.createTextNode(result.getTitle()));
        description.appendChild(rdf.createElementNS(HTMLAnalyser.dc_ns, "dc:description")).appendChild(rdf.createTextNode(result.getDescription()));
      }
      // Extra metadata elements are appended after title and description.
      HTMLAnalyser.processAdditionalMetadata(description, additional_metadata);
      // Set last, so the result has no RDF when any step above throws.
      result.setRDF(root);
    }
    catch(ParserConfigurationException pce) {
      // Parser and encoding errors are printed only, and the result is returned without RDF.
      pce.printStackTrace();
    }
    catch(UnsupportedEncodingException uee) {
      uee.printStackTrace();
    }
    catch(IOException ioe) {
      ioe.printStackTrace();
      // A PDF that cannot be read is a failed analysis, not an empty one
      throw new UncheckedIOException("The PDF could not be read", ioe);
    }
    finally {
      if(writer != null) {
        try {
          writer.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }

      // The PDF is closed even when the IOException above is rethrown.
      if(document != null) {
        try {
          document.close();
        }
        catch(Exception e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }
}
