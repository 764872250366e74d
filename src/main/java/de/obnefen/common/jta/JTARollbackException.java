package de.obnefen.common.jta;

import javax.transaction.RollbackException;

/**
 * This exception is thrown to indicate that the transaction has been
 * rolled back rather than committed. Note, this is a checked exception.
 * <p>
 * This implementation offers an additional constructor to allow
 * exception chaining.
 */
public class JTARollbackException extends RollbackException {
  /**
   * Holds the cause given to the chaining constructors; it stays null for the other two.
   */
  private Throwable rootCause;
  
  /** Constructor with default message. */
  public JTARollbackException()
  {
    super("Transaction rolled back");
  }

  /** Constructor with message text. */
  public JTARollbackException(String message)
  {
    super(message);
  }

  /** Constructor with exception chaining. */
  public JTARollbackException(Throwable cause)
  {
    // The cause's message becomes this exception's message, so a null cause throws
    // NullPointerException here.
    super(cause.getMessage());
    this.rootCause = cause;
  }

  /** Constructor with message text and exception chaining. */
  public JTARollbackException(String s, Throwable cause)
  {
    super(s);
    this.rootCause = cause;
  }

  /** Return the root cause of this exception, if any. */
  public Throwable getRootCause()
  {
    return rootCause;
  }
  
}
