/*
 * Holds a language code value together with the authority that issued it and a database id, read
 * and written only through plain getters and setters.
 */
package com.galmetro.ia.semantics;

/**
 * HDO for a language code.
 */
public class LanguageCodeHDO  {

  private Long id;
  private AuthorityHDO authority;
  private String code_value;

  public Long getId() {
    return this.id;
  }

  public void setId(Long id) {
    this.id=id;
  }

  public AuthorityHDO getAuthority() {
    return authority;
  }

  public void setAuthority(AuthorityHDO authority) {
    this.authority = authority;
  }

  public String getCodeValue() {
    return code_value;
  }

  public void setCodeValue(String code_value) {
    this.code_value=code_value;
  }

}
