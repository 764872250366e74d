package de.obnefen.common.jta;

import de.obnefen.common.util.ChainableException;

/**
 * This exception class is thrown to indicate that an error occurred
 * accessing the JTA TransactionManager or UserTransaction. This is
 * a generic exception that does not carry any details. Look to
 * subclasses for more details.
 */
public class JTAException extends ChainableException {
  /** Default constructor */
  public JTAException()
  {
    super();
  }

  /** Constructor with message text. */
  public JTAException(String s)
  {
    // UserTransactionFactory.instance uses this form, passing on only the configuration error's
    // message.
    super(s);
  }

  /** Constructor with exception chaining */
  public JTAException(Throwable cause)
  {
    super(cause);
  }

  /** Constructor with message and exception chaining */
  public JTAException(String s, Throwable cause)
  {
    super(s, cause);
  }
}
