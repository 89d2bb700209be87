/*
 * Runs StreamAnalyserImpl against a local HTTP server that serves an HTML page, a PDF built in
 * memory, a plain text file and a PDF cut short. Summarisers are registered for HTML and PDF only.
 * The tests check what is taken from each supported type, that unsupported or unreachable content
 * raises ContentAnalysisException, and what isSupported reports. The server and the analyser are
 * static: they are set up once in startServer and the server is stopped after all tests.
 */
package com.galmetro.ia.content_analysis;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.xpath.XPathAPI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.pdmodel.PDPage;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class StreamAnalyserImplTest {

  private static HttpServer server;
  private static String base;
  /**
   * Shared by every test, and its summarisers are set once in startServer.
   */
  private static StreamAnalyserImpl analyser = new StreamAnalyserImpl();

  /**
   * It holds a title, a description, a DC.subject with a scheme, keywords, a relative link and an
   * absolute one, and the HTML test checks each.
   */
  private static final String PAGE = "<html><head><title>Local services</title>"
    + "<meta name=\"description\" content=\"Clubs and groups near you\">"
    + "<meta name=\"DC.subject\" scheme=\"IPSV\" content=\"Leisure\">"
    + "<meta name=\"keywords\" content=\"sport, music\"></head>"
    + "<body><a href=\"clubs.html\">Clubs</a> <a href=\"http://example.org/x\">Away</a></body></html>";

  @BeforeClass
  public static void startServer() throws Exception {
    // Builds a one-page PDF whose document information carries the title that pdfGivesItsTitle
    // expects.
    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    PDDocument doc = new PDDocument();
    doc.addPage(new PDPage());
    doc.getDocumentInformation().setTitle("Annual report");
    doc.save(pdf);
    doc.close();

    // Port 0 lets the system choose a free port, which is read back into base once the server has
    // started.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    serve("/page.html", "text/html; charset=UTF-8", PAGE.getBytes("UTF-8"));
    serve("/report.pdf", "application/pdf", pdf.toByteArray());
    serve("/notes.txt", "text/plain", "plain".getBytes("UTF-8"));
    // Only the first 20 bytes of the real PDF are served, and the last test expects analysing them
    // to fail.
    serve("/cut.pdf", "application/pdf", java.util.Arrays.copyOf(pdf.toByteArray(), 20));
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();

    Map summarisers = new HashMap();
    summarisers.put("text/html", new HTMLAnalyser());
    // No summariser is registered for text/plain, so notes.txt is unsupported.
    summarisers.put("application/pdf", new PDFAnalyser());
    analyser.setSummarisers(summarisers);
  }

  private static void serve(String path, final String type, final byte[] body) {
    server.createContext(path, exchange -> {
      exchange.getResponseHeaders().set("Content-Type", type);
      exchange.sendResponseHeaders(200, body.length);
      OutputStream os = exchange.getResponseBody();
      os.write(body);
      os.close();
    });
  }

  @AfterClass
  public static void stopServer() {
    // A delay of 0 stops the server without waiting for open exchanges.
    server.stop(0);
  }

  @Test
  public void htmlPageGivesTitleDescriptionSubjectsAndLinks() throws Exception {
    List extra = new ArrayList();
    extra.add(new AdditionalMetadataVO("subject", "LGCL", "Community", false));
    ResourceInformation info = analyser.analyse(new URL(base + "/page.html"), extra, null);

    // The header sent is "text/html; charset=UTF-8", yet the reported type has no charset
    // parameter.
    assertEquals("text/html", info.getMimeType());
    assertEquals(base + "/page.html", info.getIdentity());
    assertEquals("Local services", info.getTitle());
    assertEquals("Clubs and groups near you", info.getDescription());
    // The relative href is resolved against the page URL, and links keep their order in the
    // document.
    assertEquals(2, info.getLinkage().size());
    assertEquals(new URL(base + "/clubs.html"), info.getLinkage().get(0));
    assertEquals(new URL("http://example.org/x"), info.getLinkage().get(1));

    NodeList subjects = XPathAPI.selectNodeList(info.getRDF(), "/rdf:RDF/rdf:Description/dc:subject");
    List found = new ArrayList();
    for ( int i=0; i<subjects.getLength(); i++ ) {
      Element e = (Element) subjects.item(i);
      found.add(e.getAttributeNS(HTMLAnalyser.dc_ns, "authority") + ":" + e.getTextContent());
    }
    // The meta DC.subject comes first, with its scheme as the authority. The keywords content
    // follows as one subject with an empty authority. The caller's extra metadata comes last.
    assertEquals("[IPSV:Leisure, :sport, music, LGCL:Community]", found.toString());
    assertEquals(base + "/page.html",
      XPathAPI.selectSingleNode(info.getRDF(), "/rdf:RDF/rdf:Description/@rdf:about").getNodeValue());
  }

  @Test
  public void pdfGivesItsTitle() throws Exception {
    ResourceInformation info = analyser.analyse(new URL(base + "/report.pdf"), new ArrayList(), null);
    assertEquals("application/pdf", info.getMimeType());
    assertEquals("Annual report", info.getTitle());
  }

  @Test
  public void unsupportedTypeAndMissingPageFail() throws Exception {
    // A type with no summariser and a path the server has no context for must both fail with a
    // cause whose message begins as asserted below.
    String[] paths = { "/notes.txt", "/missing.html" };
    for ( int i=0; i<paths.length; i++ ) {
      try {
        analyser.analyse(new URL(base + paths[i]), new ArrayList(), null);
        fail("analysed " + paths[i]);
      }
      catch ( ContentAnalysisException expected ) {
        assertTrue(expected.getCause().getMessage().startsWith("Unable to locate content handler plugin"));
      }
    }
    // A PDF cut short fails too, rather than giving a record with nothing in it
    try {
      analyser.analyse(new URL(base + "/cut.pdf"), new ArrayList(), null);
      fail("analysed a PDF cut short");
    }
    catch ( ContentAnalysisException expected ) {
    }
    // A summariser exists for application/pdf but not for text/plain, and isSupported reports
    // exactly that.
    assertTrue(analyser.isSupported("application/pdf"));
    assertFalse(analyser.isSupported("text/plain"));
  }
}
