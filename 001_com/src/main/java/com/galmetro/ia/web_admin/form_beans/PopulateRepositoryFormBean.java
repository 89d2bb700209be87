/*
 * Struts form bean for the settings of one Z39.50 search target. Struts fills it from request
 * parameters whose names match its bean properties, such as serviceName, host, port and
 * defaultRecordSyntax. Each value is kept exactly as submitted, so the bean itself checks or
 * converts nothing.
 */
package com.galmetro.ia.web_admin.form_beans;

import org.apache.struts.action.ActionForm;

/**
 * A Z39.50 search target: its names and the connection settings kept as its preferences.
 */
public class PopulateRepositoryFormBean extends ActionForm {
  /**
   * The full name and the short name of the target; a page that lists targets shows the two side
   * by side.
   */
  private String service_name;
  private String service_short_name;
  private String host;
  /**
   * The port is kept as a string like every other field, so a value that is not a number is not
   * turned away here.
   */
  private String port;
  private String default_element_set_name;
  private String small_set_element_set_name;
  private String default_record_syntax;
  private String charset_encoding;
  /**
   * Kept as a string, not a boolean, so that whatever the form submits is held unchanged.
   */
  private String use_reference_id;

  public String getServiceName() { return service_name; }
  public void setServiceName(String service_name) { this.service_name = service_name; }
  public String getServiceShortName() { return service_short_name; }
  public void setServiceShortName(String service_short_name) { this.service_short_name = service_short_name; }
  public String getHost() { return host; }
  public void setHost(String host) { this.host = host; }
  public String getPort() { return port; }
  public void setPort(String port) { this.port = port; }
  public String getDefaultElementSetName() { return default_element_set_name; }
  public void setDefaultElementSetName(String name) { this.default_element_set_name = name; }
  public String getSmallSetElementSetName() { return small_set_element_set_name; }
  public void setSmallSetElementSetName(String name) { this.small_set_element_set_name = name; }
  public String getDefaultRecordSyntax() { return default_record_syntax; }
  public void setDefaultRecordSyntax(String syntax) { this.default_record_syntax = syntax; }
  public String getCharsetEncoding() { return charset_encoding; }
  public void setCharsetEncoding(String encoding) { this.charset_encoding = encoding; }
  public String getUseReferenceId() { return use_reference_id; }
  public void setUseReferenceId(String use_reference_id) { this.use_reference_id = use_reference_id; }
}
