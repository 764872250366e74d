package de.obnefen.common.jta;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.AbstractFactoryConfigurationException;
import de.obnefen.common.util.AbstractFactoryHelper;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.transaction.tm.TransactionManagerFactory;
import org.apache.ojb.broker.transaction.tm.TransactionManagerFactoryException;

/**
 * Hands out proxies that defer the JNDI lookup to first use. Status queries and rollback-only
 * marking go through a transaction manager built by a configured OJB factory.
 */
public class TxManUserTransactionFactory extends UserTransactionFactory {

  /** The JNDI name of the user transaction in J2EE. */
  public static final String     jndiName = "java:comp/UserTransaction";  
  
  /** Indicate whether in case of an exception being thrown in getUserTransaction the last successfully used user transaction should be returned. */
  public static boolean useUsedUserTransactionAsFallback = false;

  private static final String KEY_TXMANFACTORY = "de.obnefen.comon.jta.TxManUserTransaction.factoryClass";

  protected static Log log = LogFactory.getLog(TxManUserTransactionFactory.class);
  
  /** The object supplied by the container to handle JTA */
  private TransactionManager     tm;

  /** The context used to access the user transaction. */
  private Context initialContext;

  /** The last used user transaction retrieved from JNDI */
  private UserTransaction       lastUserTransaction;


  /** Return whether getUserTransaction might ever succeed with obtaining a user transaction. */
  public boolean isUserTransactionMaybeAvailable() {
    try {
      // A lookup that returns null or throws counts as unavailable. A successful probe also
      // records the transaction as the last one used.
      UserTransaction ut = lookupJ2EEUserTransaction();
      return ut != null;
    } catch (Exception e) {
      log.debug("Exception when checking for user transaction availability - returning 'false'", e);
      return false;
    }
  }

  
  /**
   * Looks up the user transaction object in the JNDI registry
   * @ pre jndiName is set to a non-null String
   */
  protected synchronized UserTransaction getJ2EEUserTransaction() {
    try {
      return lookupJ2EEUserTransaction();
    } catch (NamingException e) {
      // Forces a new InitialContext on the next lookup.
      initialContext = null;
        Throwable t = e.getRootCause() == null? e : e.getRootCause();
        log.error("JNDI lookup for user transaction failed", t);
        // Falls back only when enabled and an earlier lookup succeeded; otherwise the naming
        // failure becomes an unchecked IllegalStateException.
        if (useUsedUserTransactionAsFallback  &&  lastUserTransaction != null)
          return lastUserTransaction;
        throw new IllegalStateException("Cannot access a user transaction: "+t.getMessage());
    }
  }

  
  /**
   * Looks up the user transaction object in the JNDI registry
   * @ pre jndiName is set to a non-null String
   */
  private synchronized UserTransaction lookupJ2EEUserTransaction() throws NamingException {
    if (initialContext == null) {
      initialContext = new InitialContext();
    }
    UserTransaction ut;
    ut = (UserTransaction)initialContext.lookup(jndiName);
    // A null lookup result is returned as is and leaves the remembered transaction unchanged.
    if (ut != null)
      lastUserTransaction = ut;
    return ut;
  }

  
  /**
   * Retrieves the reference to the transaction manager object from the container.
   */
  protected synchronized TransactionManager getTransactionManager() throws SystemException {
    // Fetched once per factory and cached. A failed fetch leaves it null, so the next call tries
    // again.
    if (tm == null) {
      tm = fetchTransactionManager();
    }
    return tm;
  }
  
  
  private TransactionManager fetchTransactionManager() throws SystemException {

    TransactionManager        tm = null;
    TransactionManagerFactory tmf;
    String                    factoryClass;
    
    // retrieve the transaction manager
    factoryClass = Configuration.instance().getProperty(KEY_TXMANFACTORY,
      "org.apache.ojb.broker.transaction.tm.WebSphereTransactionManagerFactory");
    
    try {
      tmf = (TransactionManagerFactory)AbstractFactoryHelper.buildFactory(factoryClass, TransactionManagerFactory.class);
    } catch (AbstractFactoryConfigurationException e) {
      log.error("Failed to instantiate transaction manager factory", e);
      // Every failure is reported as a SystemException carrying only the message, matching the
      // checked type callers of the JTA interface expect.
      throw new SystemException(e.getMessage());
    }
    
    try {
      tm = tmf.getTransactionManager();
    } catch (TransactionManagerFactoryException e) {
      log.error("Exception in OJB's TransactionManagerFactory", e);
      throw new SystemException(e.getMessage());
    }
    // The OJB factory may return null without throwing; treat that as a failure too.
    if (tm == null) {
      log.error("TransactionManagerFactory failed to obtain a transaction manager");
      throw new SystemException("TransactionManagerFactory failed to obtain a transaction manager");
    }
    log.info("Obtained transaction manager class "+tm.getClass().getName());
    return tm;
  }


  /**
   * Returns a stand-alone user transaction using JNDI to access the J2EE server.
   */
  public UserTransaction getUserTransaction() throws JTAException {
    // This call never fails. Each call returns a new proxy, and lookup errors surface on its first
    // begin, commit, rollback or timeout call.
    return new UserTransactionProxy();
  }


  /**
   * Class that implements the user transaction interface in contrast to the
   * methods provided by this factory. Exists primarily to isolate exceptions
   * to retrieveing the user transaction to the first access rather than getting
   * the transaction.
   */
  private class UserTransactionProxy implements UserTransaction {
    UserTransactionProxy()
    {}

    /**
     * Resolved lazily and kept for the proxy's life. A failed lookup leaves it null, so the next
     * call retries.
     */
    private UserTransaction utx = null;

    private synchronized UserTransaction getUserTransaction()
    {
      if (utx == null)
        utx = getJ2EEUserTransaction();
      return utx;
    }
    

    public void begin() throws NotSupportedException, SystemException
    {
      log.debug("Starting new user transaction");
      getUserTransaction().begin();
    }

    public void commit() throws RollbackException, HeuristicMixedException,HeuristicRollbackException,
    SecurityException, IllegalStateException, SystemException
    {
      log.debug("Committing user transaction");
      getUserTransaction().commit();
    }

    /**
     * Status and rollback-only use the transaction manager, not the JNDI transaction, so they
     * never trigger the JNDI lookup.
     */
    public int getStatus() throws SystemException
    {
      return getTransactionManager().getStatus();
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException
    {
      log.debug("Rolling back user transaction");
      getUserTransaction().rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException
    {
      log.debug("Marking current transaction as rollback-only");
      getTransactionManager().setRollbackOnly();
    }

    public void setTransactionTimeout(int timeout) throws SystemException
    {
      log.debug("Setting user transaction timeout to "+timeout);
      getUserTransaction().setTransactionTimeout(timeout);
    }
  }

}
