package com.galmetro.ia.identity;

/**
 * One row of ROLE_GRANT_PARTY, read only. The rows are written through
 * AuthenticationDetailsHDO.getGrants(); this class only fixes the table's columns as the seed
 * rows give them (id, login name, role name).
 */
public class RoleGrantHDO {

  private Long id;
  private AuthenticationDetailsHDO authentication_details;
  private RoleHDO role;

}
