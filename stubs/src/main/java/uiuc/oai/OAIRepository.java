/*
 * Stand-in for the UIUC OAI-PMH harvesting library, which no registry serves: one OAI-PMH 2.0
 * repository, asked over HTTP. Setting the base URL sends Identify; listRecords sends ListRecords
 * and the record list follows its resumption tokens.
 */
package uiuc.oai;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OAIRepository {

  static final String OAI_NS = "http://www.openarchives.org/OAI/2.0/";

  private String base_url = null;
  private Element identify = null;
  private String resumption_token = null;
  private int validation = 0;

  public void setValidation(int validation) {
    this.validation = validation;
  }

  public void setBaseURL(String base_url) throws OAIException {
    this.base_url = base_url;
    identify = request("verb=Identify");
  }

  public String getBaseURL() throws OAIException {
    return identify == null ? base_url : identifyValue("baseURL");
  }

  public String getGranularity() throws OAIException {
    return identifyValue("granularity");
  }

  public String getEarliestDatestamp() throws OAIException {
    return identifyValue("earliestDatestamp");
  }

  public String getRepositoryName() throws OAIException {
    return identifyValue("repositoryName");
  }

  public String getAdminEmail() throws OAIException {
    return identifyValue("adminEmail");
  }

  /**
   * The resumption token of the last page fetched, or null once the last page has come.
   */
  public String getRequestResumptionToken() {
    return resumption_token;
  }

  /**
   * Null or empty arguments are left out of the request.
   */
  public OAIRecordList listRecords(String metadata_prefix, String until, String from, String set) throws OAIException {
    StringBuffer query = new StringBuffer("verb=ListRecords");
    append(query, "metadataPrefix", metadata_prefix);
    append(query, "from", from);
    append(query, "until", until);
    append(query, "set", set);
    return new OAIRecordList(this, query.toString(), metadata_prefix);
  }

  /**
   * The ListRecords element of the next page; null when the repository has no matching records.
   */
  Element listRecordsPage(String query) throws OAIException {
    resumption_token = null;
    Element response = request(query);
    if ( response == null ) {
      return null;
    }
    Element list = (Element) response.getElementsByTagNameNS(OAI_NS, "ListRecords").item(0);
    NodeList tokens = list.getElementsByTagNameNS(OAI_NS, "resumptionToken");
    if ( tokens.getLength() > 0 && tokens.item(0).getTextContent().trim().length() > 0 ) {
      resumption_token = tokens.item(0).getTextContent().trim();
    }
    return list;
  }

  /**
   * The OAI-PMH root element of the answer to a query. An answer of noRecordsMatch gives null;
   * any other error the repository reports is thrown.
   */
  private Element request(String query) throws OAIException {
    if ( base_url == null ) {
      throw new OAIException(OAIException.CRITICAL_ERR, "No base URL set");
    }
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(base_url+(base_url.indexOf('?') < 0 ? "?" : "&")+query).openConnection();
      connection.setConnectTimeout(60000);
      connection.setReadTimeout(60000);
      if ( connection.getResponseCode() != HttpURLConnection.HTTP_OK ) {
        throw new OAIException(OAIException.CRITICAL_ERR, "HTTP "+connection.getResponseCode()+" from "+connection.getURL());
      }
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      InputStream in = connection.getInputStream();
      Element root;
      try {
        root = factory.newDocumentBuilder().parse(in).getDocumentElement();
      }
      finally {
        in.close();
      }
      NodeList errors = root.getElementsByTagNameNS(OAI_NS, "error");
      if ( errors.getLength() > 0 ) {
        OAIError error = new OAIError();
        error.frndSetCode(((Element) errors.item(0)).getAttribute("code"));
        error.frndSetReason(errors.item(0).getTextContent());
        if ( "noRecordsMatch".equals(error.getCode()) ) {
          return null;
        }
        throw new OAIException(OAIException.OAI_ERR, error.getCode()+": "+error.getReason());
      }
      return root;
    }
    catch ( OAIException oaie ) {
      throw oaie;
    }
    catch ( Exception e ) {
      throw new OAIException(OAIException.CRITICAL_ERR, e.toString());
    }
  }

  private String identifyValue(String name) throws OAIException {
    if ( identify == null ) {
      throw new OAIException(OAIException.CRITICAL_ERR, "Repository not identified");
    }
    NodeList values = identify.getElementsByTagNameNS(OAI_NS, name);
    return values.getLength() > 0 ? values.item(0).getTextContent().trim() : null;
  }

  private static void append(StringBuffer query, String name, String value) throws OAIException {
    if ( value != null && value.length() > 0 ) {
      try {
        query.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
      }
      catch ( java.io.UnsupportedEncodingException uee ) {
        throw new OAIException(OAIException.CRITICAL_ERR, uee.toString());
      }
    }
  }
}
