package com.galmetro.ia.util;

/**
 * Checked exception, so callers must catch or declare it. The four constructors mirror those of
 * Exception and add no state. Wrapping a lower-level failure with the (Throwable) or (String,
 * Throwable) form keeps it available through getCause().
 */
public class DataHelperException extends Exception {

  /**
   * Constructs a new exception with <code>null</code> as its detail message.
   * The cause is not initialized, and may subsequently be initialized by a
   * call to {@link #initCause}.
   */
  public DataHelperException() {
    super();
  }

  /**
   * Constructs a new exception with the specified detail message.  The
   * cause is not initialized, and may subsequently be initialized by
   * a call to {@link #initCause}.
   *
   * @param   message   the detail message. The detail message is saved for 
   *          later retrieval by the {@link #getMessage()} method.
   */
  public DataHelperException(String message) {
    super(message);
  }

  /**
   * Constructs a new exception with the specified detail message and
   * cause.  <p>Note that the detail message associated with
   * <code>cause</code> is <i>not</i> automatically incorporated into
   * this exception's detail message.
   *
   * @param   message   the detail message (which is saved for later retrieval
   *          by the {@link #getMessage()} method).
   * @param   cause   the cause (which is saved for later retrieval by the
   *          {@link #getCause()} method).  (A null value is permitted,
   *          and indicates that the cause is nonexistent or unknown.)
   */
  public DataHelperException(String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Constructs a new exception with the specified cause and a
   * detail message of <tt>(cause==null ? null : cause.toString())</tt>
   * (which typically contains the class and detail message of cause).
   * This constructor is useful for exceptions that are little more than
   * wrappers for other throwables (for example, {@link
   * java.security.PrivilegedActionException}).
   *
   * @param cause the cause (which is saved for later retrieval by the
   *          {@link #getCause()} method).  (A <tt>null</tt> value is
   *          permitted, and indicates that the cause is nonexistent or
   *          unknown.)
   */
  public DataHelperException(Throwable cause) {
    super(cause);
  }

}
