/*
 * Stand-in for the UIUC OAI-PMH harvesting library, which no registry serves: a failed request,
 * an unreadable response or an error that the repository reported.
 */
package uiuc.oai;

public class OAIException extends Exception {

  /** The repository could not be reached or its response could not be read. */
  public static final int CRITICAL_ERR = 1;
  /** The repository answered with an OAI-PMH error. */
  public static final int OAI_ERR = 2;

  private int code;

  public OAIException(int code, String message) {
    super(message);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
