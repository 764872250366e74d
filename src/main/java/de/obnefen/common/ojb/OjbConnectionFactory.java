/*
 * Wraps a configurable OJB ConnectionFactory so that each connection it hands out is an
 * OjbConnectionProxy set to the class-wide isolation level and statement timeout, with auto-commit
 * off. The delegate class and the JTA requirement are read from Configuration once, in the
 * constructor. lookupConnection can first check for an active JTA transaction, then asks the
 * delegate for a connection with one retry and configures the proxy. Releases go straight to the
 * delegate.
 */
package de.obnefen.common.ojb;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.jta.JTAException;
import de.obnefen.common.jta.UserTransactionFactory;
import de.obnefen.common.util.AbstractFactoryConfigurationException;
import de.obnefen.common.util.AbstractFactoryHelper;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.accesslayer.ConnectionFactory;
import org.apache.ojb.broker.accesslayer.LookupException;
import org.apache.ojb.broker.metadata.JdbcConnectionDescriptor;

/**
 * A delegating {@link org.apache.ojb.broker.accesslayer.ConnectionFactory} 
 * which configurably
 * overrides provided connections with preferred values.
 */
public class OjbConnectionFactory implements ConnectionFactory {

	/** Key for the delegate's ConnectionFactory class. */
	public static final String KEY_OJB_CONNECTION_FACTORY = "de.obnefen.common.ojb.ConnectionFactory";
	/**
	 * Boolean key, default false; when true every lookup fails unless a JTA UserTransaction is
	 * active.
	 */
	public static final String KEY_REQUIRE_JTA_TRANSACTION = "de.obnefen.common.ojb.requireJTATransaction";
	/** Default value for the delegate's ConnectionFactory class. */
	public static final String DEFAULT_OJB_CONNECTION_FACTORY =
		"org.apache.ojb.broker.accesslayer.ConnectionFactoryNotPooledImpl";

	/**
	 * Static, so a change through setIsolationLevel applies to every instance, but only to
	 * connections looked up afterwards.
	 */
	private static int isolationLevel = Connection.TRANSACTION_READ_COMMITTED;
	private static int statementTimeout = 0;
	private static Log log = LogFactory.getLog(OjbConnectionFactory.class);

	private ConnectionFactory delegate;
	private boolean requireJTA;

	/** Creates a new configurable ConnectionFactory. */
	public OjbConnectionFactory() {
		// Errors from building the delegate surface as a RuntimeException holding only the
		// exception's text, so construction fails.
		try {
			String factoryClass =
				Configuration.instance().getProperty(
					KEY_OJB_CONNECTION_FACTORY,
					DEFAULT_OJB_CONNECTION_FACTORY);
			requireJTA =
				Configuration.instance().getBooleanProperty(KEY_REQUIRE_JTA_TRANSACTION, false);
			delegate = (ConnectionFactory) AbstractFactoryHelper.buildFactory(
				factoryClass, ConnectionFactory.class);
		} catch (AbstractFactoryConfigurationException e) {
			throw new RuntimeException(e.toString());
		}
	}

	public Connection lookupConnection(JdbcConnectionDescriptor jcd) throws LookupException {
		if(requireJTA) {
			try {
				UserTransaction utx = UserTransactionFactory.instance().getUserTransaction();
				// Any status other than STATUS_ACTIVE, such as STATUS_MARKED_ROLLBACK or
				// STATUS_NO_TRANSACTION, refuses the connection.
				if(utx == null || utx.getStatus() != Status.STATUS_ACTIVE) {
					String msg = "Active JTA transaction required for connection lookup";
					log.warn(msg);
					throw new LookupException(msg);
				}
				log.debug("Found an active JTA transaction");
			} catch(JTAException e) {
				throw new LookupException("Error looking up JTA transaction", e);
			} catch(SystemException e) {
				throw new LookupException("Error accessing JTA transaction", e);
			}
		}
		Connection con = null;
		try {
			con = grabCollection(jcd);
			log.debug("Obtained a new connection");
		} catch (Exception e) {
			log.warn("Connection lookup failed - now retrying", e);
			con = grabCollection(jcd);
			log.info("Connection lookup retry succeeded");
		}
		OjbConnectionProxy proxy = new OjbConnectionProxy(con);
		try {
			if (log.isDebugEnabled()) {
				log.debug(
					"Initalizing connection "
						+ con
						+ " with isolation level "
						+ OjbConnectionProxy.getIsolationLevelName(isolationLevel)
						+ " and statement timeout "
						+ statementTimeout);
			}
			proxy.setTransactionIsolation(isolationLevel);
			proxy.setStatementTimeout(statementTimeout);
			// Auto-commit is switched off so statements on this connection are committed only on
			// an explicit commit.
			proxy.setAutoCommit(false);
			return proxy;
		} catch (SQLException e) {
			log.error("Failed to initialize connection", e);
			// The connection goes back to the delegate rather than being lost to it.
			delegate.releaseConnection(jcd, con);
			throw new LookupException("Failed to initialize connection", e);
		}
	}

	public synchronized void releaseAllResources() {
		log.debug("Releasing all resources");
		delegate.releaseAllResources();
	}

	public void releaseConnection(JdbcConnectionDescriptor jcd, Connection con) {
		delegate.releaseConnection(jcd, con);
		if (log.isDebugEnabled()) {
			log.debug(con + " released");
		}
	}

	public static int getIsolationLevel() {
		return isolationLevel;
	}

	public static int getStatementTimeout() {
		return statementTimeout;
	}

	public static void setIsolationLevel(int level) {
		isolationLevel = level;
	}

	public static void setStatementTimeout(int timeout) {
		statementTimeout = timeout;
	}

	/**
	 * The single point where the delegate is asked for a raw, unconfigured connection; both the
	 * first attempt and the retry use it.
	 */
	private Connection grabCollection(JdbcConnectionDescriptor jcd) throws LookupException {
		return delegate.lookupConnection(jcd);
	}
}
