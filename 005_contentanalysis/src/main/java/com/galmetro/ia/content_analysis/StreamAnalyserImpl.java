/*
 * Fetches a URL with Commons HttpClient, reads the Content-Type and related headers of a 200
 * response, and passes the body stream to the ContentAnalysisPlugin registered for that content
 * type. The plugin receives a properties map (url, content_type, charset, content_encoding, and
 * default_term_authority when given) together with the caller's extra metadata, and its
 * ResourceInformation is returned. Any failure, including a missing plugin, reaches the caller as
 * a ContentAnalysisException. The connection is released in finally, only after the plugin has
 * returned.
 */
package com.galmetro.ia.content_analysis;

import java.net.URL;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  An analyser spring bean can be used to sniff out data about a URL.
 */

public class StreamAnalyserImpl implements StreamAnalyser {

  /**
   * Maps exact content-type strings such as "text/html" to plugins. It must be set through
   * setSummarisers before analyse or isSupported is called.
   */
  private Map summarisers = null;
  private static Log log = LogFactory.getLog(StreamAnalyserImpl.class);

  public ResourceInformation analyse(URL url, List additional_metadata, String default_term_authority) throws ContentAnalysisException {

    ResourceInformation result = null;
    GetMethod get_method = null;

    try {

      log.debug("Create connection manager : \"" + url + "\"");
      // A new connection manager and client are built on every call, so no connection is shared
      // between analyses.
      // Its connection is closed as soon as the method lets it go.
      HttpConnectionManager connection_manager = new SimpleHttpConnectionManager(true);
      HttpClient http_client = new HttpClient(connection_manager);
      get_method = new GetMethod(url.toString());

      // 60-second limits for both reading the socket and opening the connection.
      http_client.setTimeout(60000);
      http_client.setConnectionTimeout(60000);
      get_method.setFollowRedirects(true);
      get_method.setStrictMode(false);
      get_method.setRequestHeader("User-Agent","OpenHarvestRobot/1.1");
      get_method.setRequestHeader("Pragma","no-cache");

      // Put the URL as a property so that it is available to the summariser
      Map props = new HashMap();

      props.put("url",url);

      log.debug("About to execute getMethod");

      http_client.executeMethod(get_method);
  
      // These defaults stand when the status is not 200 or a header is missing. With the empty
      // content type, a non-200 response goes to a plugin only if one is registered under "".
      String content_type = "";
      String charset="UTF-8";
      String content_encoding = "UTF-8";

      if (get_method.getStatusCode()==200) {

        long last_modified = 0;
        long resource_date = 0;
        String resource_lang = "";

        Header content_type_header = get_method.getResponseHeader("content-type");
        Header last_modified_header = get_method.getResponseHeader("last-modified");
        Header resource_date_header = get_method.getResponseHeader("date");
        Header resource_lang_header = get_method.getResponseHeader("content-language");
        Header content_encoding_header = get_method.getResponseHeader("content-encoding");

        // Matches the RFC 1123 form of HTTP dates, such as a weekday, day, month, year, time and
        // zone. Leniency allows out-of-range fields.
        SimpleDateFormat fo = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z");
        fo.setLenient(true);

        if ( last_modified_header != null ) {
          // The ParsePosition overload returns null on failure instead of throwing, so a bad date
          // header does not stop the analysis.
          ParsePosition start = new ParsePosition(0);
          Date date = fo.parse(last_modified_header.getValue(), start);
          if ( date != null )
            last_modified = date.getTime();
        }

        if ( resource_date_header != null ) {
          ParsePosition start = new ParsePosition(0);
          Date the_date = fo.parse(resource_date_header.getValue(), start);
          if ( the_date != null )
            resource_date = the_date.getTime();
          else
            System.err.println("Problem parsing "+resource_date_header.getValue());
        }

        // Expect: text/html; charset=ISO-8859-1
        if ( content_type_header != null ) {
          // will be "text/html; charset=ISO-8859-1"
          String[] components = content_type_header.getValue().split(";");
          // "text/html; charset=ISO-8859-1" gives the content type "text/html" and the charset "
          // charset=ISO-8859-1", keeping the leading space and the "charset=" part.
          if ( components.length > 0 )
            content_type = components[0];
          if ( components.length > 1 )
            charset = components[1];
        }

        if ( resource_lang_header != null )
          resource_lang = resource_lang_header.getValue();
  
        if ( content_encoding_header != null )
          content_encoding = content_encoding_header.getValue();
  
        log.debug("Content-Type: \""+content_type+"\"");
        log.debug("Charset: \""+charset+"\"");
        log.debug("Content-Encoding: \""+content_encoding+"\"");
      }
      else {
        log.warn("Connection not ok: " + get_method.getStatusLine());
      }

      // hand off to the appropriate summariser
      ContentAnalysisPlugin plugin = (ContentAnalysisPlugin) summarisers.get(content_type);
      // The lookup is an exact string match on the text before the first ";".
      if ( plugin != null ) {
        props.put("content_type",content_type);
        props.put("charset",charset);
        props.put("content_encoding",content_encoding);
        if ( default_term_authority != null )
          props.put("default_term_authority",default_term_authority);
        // The plugin reads the body stream here, before finally releases the connection, so a
        // plugin must finish reading inside process.
        result = plugin.process(get_method.getResponseBodyAsStream(), props, additional_metadata);
      }
      else {
        // This exception is caught just below and wrapped again, so callers see it as the cause.
        throw new ContentAnalysisException("Unable to locate content handler plugin for "+content_type);
      }
    }
    catch ( Exception e ) {
      // Wraps every exception from the block above, including UncheckedIOException from
      // PDFAnalyser.
      throw new ContentAnalysisException("Unhandled exception analysing stream",e);
    }
    finally {
      // Runs after both success and failure. get_method is null only if the failure happened
      // before it was created.
      if ( get_method != null )
        get_method.releaseConnection();
    }

    return result;
  }

  public boolean isSupported(String content_type) {
    // Uses the same exact lookup as analyse, so a full header value with a charset part is
    // supported only if that whole string is registered.
    ContentAnalysisPlugin plugin = (ContentAnalysisPlugin) summarisers.get(content_type);
    return (plugin != null);
  }

  public Map getSummarisers() {
    return summarisers;
  }
  
  public void setSummarisers(Map summarisers) {
    this.summarisers = summarisers;
  }

  public void init()
  {
    // Only prints a line to standard error; no state is set up.
    System.err.println("StreamAnalyserImpl::init()");
  }

}
