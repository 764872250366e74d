package de.obnefen.common.jta;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class J2EEUserTransactionFactory extends UserTransactionFactory {

  /** The JNDI name of the user transaction in J2EE. */
  public static final String  jndiName = "java:comp/UserTransaction";

  // logging
  private static Log log = LogFactory.getLog(J2EEUserTransactionFactory.class);

  /** The last retrieved user transaction. */
  private UserTransaction lastUT = null;
  
  /** The context used to access the user transaction. */
  private Context initialContext;
  

  /**
   * Returns a stand-alone user transaction using JNDI to access the J2EE server.
   */
  public UserTransaction getUserTransaction() throws JTAException {
    try {
      // A local copy, since a failing lookup in another thread may drop the shared context.
      Context context = initialContext;
      if (context == null) {
        context = new InitialContext();
        initialContext = context;
      }
      UserTransaction ut;
      ut = (UserTransaction)context.lookup(jndiName);
      lastUT = ut;
      return ut;
    } catch (NamingException e) {
      // Drop the context so the next call builds a fresh InitialContext instead of reusing the one
      // that just failed.
      initialContext = null;
      // Once a lookup has succeeded, later naming failures return that transaction, so only
      // failures before the first success throw.
      if (lastUT != null) {
        log.warn("JNDI lookup for user transaction failed - reusing last UserTransaction");
        return lastUT;
      }
      else {
        // Log and chain the underlying cause when the naming layer supplies one, otherwise the
        // NamingException itself.
        Throwable t = e.getRootCause() == null? e : e.getRootCause();
        log.error("JNDI lookup for user transaction failed", t);
        throw new JTAException(e.getMessage(), t);
      }
    }
  }

}
