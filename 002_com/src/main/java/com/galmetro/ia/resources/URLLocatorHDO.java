/*
 * Resource locator holding a URL. The two-argument constructor passes the MIME category to the
 * parent, while the URL-only one relies on the parent's implicit no-argument constructor.
 */
package com.galmetro.ia.resources;

public class URLLocatorHDO extends ResourceLocatorHDO {
	
  protected void finalize() {
  }
	
  private String url;

  public URLLocatorHDO() {
  }

  public URLLocatorHDO(com.galmetro.ia.semantics.CategoryHDO mime_type, String url) {
    super(mime_type);
    this.url = url;
  }

  public URLLocatorHDO(String url) {
    this.url = url;
  }

  public String getURL() {
    return this.url;
  }

  public void setURL(String url) {
    this.url = url;
  }
}
