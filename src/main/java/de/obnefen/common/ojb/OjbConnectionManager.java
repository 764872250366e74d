/*
 * Extends OJB's connection manager in three ways: a failed connection lookup is tried a second
 * time, connection details are logged once per distinct connection in debug mode, and connections
 * taken from a DataSource are rolled back before release. getConnection stores the connection it
 * hands out in con_, and releaseConnection later acts on that stored connection, so a release
 * should follow the matching getConnection on the same manager.
 */
package de.obnefen.common.ojb;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.accesslayer.ConnectionManagerIF;
import org.apache.ojb.broker.accesslayer.ConnectionManagerImpl;
import org.apache.ojb.broker.accesslayer.LookupException;

public class OjbConnectionManager extends ConnectionManagerImpl implements ConnectionManagerIF
{
    private static Log log_ = LogFactory.getLog(OjbConnectionManager.class);
    
    /**
     * Holds the last connection handed out by getConnection, which is the one releaseConnection
     * rolls back; it stays set after release until the next getConnection overwrites it.
     */
    private Connection con_ = null;
    /**
     * Holds the string forms of connections already described in the debug log. Entries are never
     * removed, so each distinct toString value is logged once for the manager's lifetime.
     */
    private Set loggedConnectionIds_ = Collections.synchronizedSet(new HashSet());
    
    public OjbConnectionManager(PersistenceBroker broker)
    {
        super(broker);
        log_.debug("OjbConnectionManager instantiated for broker " + broker);
    }

	/** 
	 * @see org.apache.ojb.broker.accesslayer.ConnectionManagerImpl#getConnection()
	 */
	public Connection getConnection() throws LookupException
	{
		// a failed lookup is retried once
		try {
			con_ = super.getConnection();
		}
		catch(LookupException e) {
			log_.warn("getConnection() failed! Now retrying...", e);
			// This second attempt is the last one: if it also throws LookupException, the
			// exception reaches the caller and the info line below is not written.
			con_ = super.getConnection();
			log_.info("getConnection() retry succeeded");
		}
		
		// in DEBUG mode, show some info about the connection for every new connection id
		if (log_.isDebugEnabled()) {
			String conString = con_.toString();
			if (!loggedConnectionIds_.contains(conString)) {
				loggedConnectionIds_.add(conString);
				try {
					int transactionIsolation = con_.getTransactionIsolation();
					String transactionIsolationString = "UNKNOWN";
					// An isolation value matching none of the five JDBC constants keeps the label
					// UNKNOWN.
					switch (transactionIsolation) {
						case Connection.TRANSACTION_NONE :
							transactionIsolationString = "NONE";
							break;
						case Connection.TRANSACTION_READ_UNCOMMITTED :
							transactionIsolationString = "READ_UNCOMMITTED";
							break;
						case Connection.TRANSACTION_READ_COMMITTED :
							transactionIsolationString = "READ_COMMITTED";
							break;
						case Connection.TRANSACTION_REPEATABLE_READ :
							transactionIsolationString = "REPEATABLE_READ";
							break;
						case Connection.TRANSACTION_SERIALIZABLE :
							transactionIsolationString = "SERIALIZABLE";
							break;
					}
					log_.debug(
						"Connection "
							+ con_
							+ " - auto-commit: "
							+ con_.getAutoCommit()
							+ " - isolation level: "
							+ transactionIsolationString);
				}
				catch (SQLException e) {
					//ignore in debug mode - no info is available here
				}
			}
        }
		return con_;
	}

    /**
     * @see org.apache.ojb.broker.accesslayer.ConnectionManagerImpl#releaseConnection()
     */
    public void releaseConnection()
    {
        try
        {
            // Only DataSource-based descriptors get the rollback; any other connection goes
            // straight to the superclass release.
            if (getConnectionDescriptor().isDataSource())
            {
                if (con_ != null && !con_.isClosed())
                {
                    // Verbindung die aus DataSource geholt wurde wird immer rolled back !
                    con_.rollback();
                }
            }
        }
        catch (SQLException e)
        {
            //ignore! we cannot do anything here
            log_.warn("Ignoring SQL exception during connection release", e);
        }
        
        // Runs even when the closed check or the rollback threw, because that SQLException is
        // caught above.
        super.releaseConnection();
    }
}
