package com.galmetro.ia.web_admin;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * A browser for the deployed application: it keeps its cookies and follows redirects.
 */
public class WebClient {
  public static final String BASE = System.getProperty("it4me.url", "http://localhost:8080/it4me");

  private HttpClient client = new HttpClient();
  public int status;
  public String content_type;

  public WebClient() {
    // A request that gets no answer in a minute fails rather than holding up the tests
    client.getParams().setSoTimeout(60000);
  }

  public String get(String path) throws IOException {
    return run(new GetMethod(path.startsWith("http") ? path : BASE+path));
  }

  /** Posts name, value pairs. */
  public String post(String path, String... fields) throws IOException {
    PostMethod post = new PostMethod(BASE+path);
    for ( int i=0; i<fields.length; i += 2 ) {
      post.addParameter(fields[i], fields[i+1]);
    }
    return run(post);
  }

  /** Signs in through the login page that the protected path brings up, and returns the path. */
  public String signIn(String path, String user, String password) throws IOException {
    get(path);
    return post("/j_security_check", "j_username", user, "j_password", password);
  }

  /** Registers a new user, with password "pw", and signs in as that user. */
  public String registerAndSignIn(String name) throws IOException {
    post("/processRegistration.do", "username", name, "password", "pw", "confirmPassword", "pw", "postcode", "S1 1XZ",
         "email", name+"@example.org");
    return signIn("/user/home.do", name, "pw");
  }

  /** The links of the page's breadcrumb trail, resolved as a browser resolves them. */
  public static List<String> trailLinks(String page) throws IOException {
    String trail = page.substring(page.indexOf("<div id=\"trail\">"), page.indexOf("</div>", page.indexOf("<div id=\"trail\">")));
    List<String> links = new ArrayList<String>();
    for ( Matcher m = Pattern.compile("href=\"([^\"]*)\"").matcher(trail); m.find(); ) {
      links.add(new URL(new URL(BASE), m.group(1).replace("&amp;", "&")).toString());
    }
    return links;
  }

  public byte[] bytes(String path) throws IOException {
    GetMethod get = new GetMethod(BASE+path);
    try {
      status = client.executeMethod(get);
      return get.getResponseBody();
    }
    finally {
      get.releaseConnection();
    }
  }

  private String run(HttpMethod method) throws IOException {
    try {
      status = client.executeMethod(method);
      Header location = method.getResponseHeader("Location");
      if ( status >= 301 && status <= 303 && location != null ) {
        return get(new java.net.URL(new java.net.URL(BASE), location.getValue()).toString());
      }
      Header type = method.getResponseHeader("Content-Type");
      content_type = type == null ? null : type.getValue();
      return method.getResponseBodyAsString();
    }
    finally {
      method.releaseConnection();
    }
  }
}
