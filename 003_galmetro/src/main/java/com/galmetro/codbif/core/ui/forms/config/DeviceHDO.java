package com.galmetro.codbif.core.ui.forms.config;

/**
 * The device a layout is drawn for, such as HTTP-BROWSER.
 */
public class DeviceHDO {

  private Long id;
  private String device_name;

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getDeviceName() {
    return device_name;
  }

  public void setDeviceName(String device_name) {
    this.device_name = device_name;
  }

}
