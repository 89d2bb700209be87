/*
 * Exposes a template input map as a bean property named params for BeanUtils paths.
 */
package com.galmetro.codbif.core.template;

import java.util.Map;

public class InputHolder {

  private Map input = null;

  public InputHolder(Map input) {
    this.input = input;
  }

  public Map getParams() {
    return this.input;
  }

  public void setParams(Map input) {
    this.input = input;
  }

}
