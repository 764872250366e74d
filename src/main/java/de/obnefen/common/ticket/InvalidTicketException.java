package de.obnefen.common.ticket;

import de.obnefen.common.util.ChainableException;

/**
 * Thrown when a ticket cannot be validated.
 */
public class InvalidTicketException extends ChainableException {

  public InvalidTicketException(String s) {

    super(s);

  }

  public InvalidTicketException(String s, Throwable cause) {

    super(s, cause);

  }

} // class InvalidTicketException
