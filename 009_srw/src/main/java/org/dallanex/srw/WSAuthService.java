/*
 * Declares two boolean credential checks: one for a token, one for a username and password.
 */
package org.dallanex.srw;

public interface WSAuthService {
  public boolean authenticateToken(String token);
  public boolean authenticateUser(String username, String password);
}
