/*
 * Thread-safe record of used tickets, each mapped to the time it was marked; entries older than a
 * cutoff can be removed.
 */
package de.obnefen.common.ticket;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TicketBin {

  private Map usedTickets ;


  public TicketBin() { this(1024) ; }
  public TicketBin(int size) {
  
    usedTickets = new HashMap(size) ;
  
  } // TicketBin()
  
  
  public boolean markTicketUsed(Object ticket) {
    return markTicketUsed(ticket, System.currentTimeMillis()) ;
  }
  
  
  public synchronized boolean markTicketUsed(Object ticket, long time) {
  
    // put replaces the stored time and returns the earlier value, so a non-null result means the
    // ticket was already marked.
    if (usedTickets.put(ticket, new Long(time)) != null) {
      return true ;
    } else {
      return false ;
    }
  
  } // markTicketUsed
  
  
  public synchronized boolean isTicketUsed(Object ticket) {
  
    return usedTickets.containsKey(ticket) ;
  
  } // isTicketUsed


  /**
   * Removes entries through the iterator, which is allowed while iterating; an entry whose time
   * equals the cutoff stays.
   */
  public synchronized void removeTickesOlderThan(long time) {
  
    Iterator it = usedTickets.entrySet().iterator() ;
    
    while(it.hasNext()) {
    
      Map.Entry entry = (Map.Entry) it.next() ;
      
      if (((Long) entry.getValue()).longValue() < time) {
        it.remove() ;
      }
    
    }
  
  } // removeTickesOlderThan
  

} // class TicketBin
