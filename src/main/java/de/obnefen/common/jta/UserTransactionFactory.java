package de.obnefen.common.jta;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.AbstractFactoryConfigurationException;
import de.obnefen.common.util.AbstractFactoryHelper;

import javax.transaction.UserTransaction;

/**
 * Factory to retrieve user transactions.
 * <p>
 * The implementations of this class obtain user handles on the
 * transaction manager used by the container.  Hence, the
 * implementations are container-specific.
 */
public abstract class UserTransactionFactory {

  /**
   * Configuration key naming the concrete factory class; when it is unset, DEFAULT_FACTORY_CLASS
   * is built.
   */
  public static final String KEY_FACTORY_CLASS = "de.obnefen.common.jta.UserTransactionFactory";
  public static final String DEFAULT_FACTORY_CLASS = "de.obnefen.common.ojb.LocalOJBUserTransactionFactory";

  /** private instance of singleton factory. */
  private static UserTransactionFactory instance;
  
    
  /** Protected default constructor. */
  protected UserTransactionFactory() {}

  /** Returns a reference to the singleton instance. */
  public static UserTransactionFactory instance() throws JTAException
  {
    // Built on the first call and reused afterwards. A failed build leaves the instance null, so a
    // later call tries again.
    if (instance == null) {
      try {
        final String factoryName = Configuration.instance().getProperty(KEY_FACTORY_CLASS, DEFAULT_FACTORY_CLASS);
        final Object obj = AbstractFactoryHelper.buildFactory(factoryName, UserTransactionFactory.class);
        instance = (UserTransactionFactory)obj;
      } catch (AbstractFactoryConfigurationException e) {
        // Only the configuration error's message is kept; its cause is not chained.
        throw new JTAException(e.getMessage());
      }
    }
    return instance;
  }


  /** Return whether getUserTransaction might ever succeed with obtaining a user transaction. */
  public boolean isUserTransactionMaybeAvailable() {return true;}

  
  /** Retrieves a user transaction. */
  public abstract UserTransaction getUserTransaction() throws JTAException;
}
