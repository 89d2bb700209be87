package uiuc.oai;

/**
* represents an error returned from an OAI repository
*
*/
public class OAIError {

/**
* Error reason code
*/
private String strCode;

/**
* string description of error
*/
private String strReason;

/**
 * Protected: only uiuc.oai classes and subclasses can set code and reason.
 */
protected void frndSetCode(String code)
{
strCode = code; 
}

protected void frndSetReason(String reason)
{
strReason = reason;
}

public String getCode() { return strCode; }
public String getReason() { return strReason; }

}
