/*
 * Plain bean pairing an id and an identifier string with an AccountNamespaceHDO; the accessors
 * follow JavaBeans naming, so the property is accountNamespace even though the field is
 * account_namespace.
 */
package com.galmetro.codbif.core.general;

public class ValidAccountHDO {

  private Long id;
  private AccountNamespaceHDO account_namespace;
  private String identifier;
  
  
  public Long getId() {
    return id;
  }
  public void setId(Long id) {
    this.id = id;
  }
  public AccountNamespaceHDO getAccountNamespace() {
    return account_namespace;
  }
  public void setAccountNamespace(AccountNamespaceHDO account_namespace) {
    this.account_namespace = account_namespace;
  }
  public String getIdentifier() {
    return identifier;
  }
  public void setIdentifier(String identifier) {
    this.identifier = identifier;
  }
    
}
