/*
 * Ticket exception raised when a ticket version has no usable key or secret.
 */
package de.obnefen.common.ticket;

public class InvalidTicketVersionException extends InvalidTicketException {

  public InvalidTicketVersionException(int version) {
  
    super("Invalid ticket version requested: " + version);
  
  }

} // class InvalidTicketVersionException
