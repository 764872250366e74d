package de.obnefen.common.odmg;

import de.obnefen.common.util.ChainableException;

/**
 * Thrown when an OdmgService cannot be created or initialized.
 */
public class OdmgServiceException extends ChainableException {
  /** Constructor with message and exception chaining */
  public OdmgServiceException(String s, Throwable cause)
  {
    super(s, cause);
  }
}
