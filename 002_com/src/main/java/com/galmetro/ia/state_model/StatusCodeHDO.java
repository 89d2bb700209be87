package com.galmetro.ia.state_model;

/**
 * A state that a resource or a term can be in, such as RASM-PENDING.
 */
public class StatusCodeHDO {

  private Long id;
  private String code;

  public StatusCodeHDO() {
  }

  public StatusCodeHDO(String code) {
    this.code = code;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    this.code = code;
  }

}
