package de.obnefen.common.ojb;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.PersistenceBrokerSQLException;
import org.apache.ojb.broker.accesslayer.ConnectionManagerIF;
import org.apache.ojb.broker.accesslayer.LookupException;
import org.apache.ojb.broker.accesslayer.OJBIterator;
import org.apache.ojb.broker.core.proxy.IndirectionHandler;
import org.apache.ojb.broker.core.proxy.VirtualProxy;
import org.apache.ojb.broker.query.Query;
import org.apache.ojb.broker.query.ReportQuery;
import org.apache.ojb.odmg.HasBroker;
import org.odmg.Transaction;

/**
 * Helper functions for OJB users
 */
public class OjbUtil
{
    private static Log log_ = LogFactory.getLog(OjbUtil.class);

	/**
	 * retrieve objects according to the parameters and return them in a collection
	 * 
	 * @param ta Transaction
	 * @param query
	 * @return a Collection of objects as defined by <em>query</em>
	 */
	public static Collection getCollectionByQuery(Transaction ta, Query query)
	{	
	    // Every helper casts the transaction to HasBroker; a Transaction without a broker fails
	    // with ClassCastException.
	    PersistenceBroker broker = ((HasBroker)ta).getBroker();
 		return broker.getCollectionByQuery(query);
	}

	/**
	 * retrieve objects according to the parameters and return an iterator over them
	 * 
	 * @param ta Transaction
	 * @param query
	 * @return an Iterator over the objects as defined by <em>query</em>
	 */
	public static Iterator getIteratorByQuery(Transaction ta, Query query)
	{
        PersistenceBroker broker = ((HasBroker)ta).getBroker();
        // A ReportQuery yields rows of column values, so it needs the report iterator rather than
        // the object iterator.
        if (query instanceof ReportQuery) {
            return broker.getReportQueryIteratorByQuery(query);
        }
        else {
            return broker.getIteratorByQuery(query);
        }
	}

	/**
	 * retrieve a single instance of objects according to the parameters 
	 * 
	 * @param ta Transaction
	 * @param query
	 * @return an Object as defined by <em>query</em> or null, if objects fail the selection criteria
	 */
	public static Object getObjectByQuery(Transaction ta, Query query)
	{
        PersistenceBroker broker = ((HasBroker)ta).getBroker();
        if (query instanceof ReportQuery) {
            // Only the first row is returned. Any further rows are ignored, and no row gives null.
            Iterator results = broker.getReportQueryIteratorByQuery(query);
            if (results.hasNext()) {
                Object first = results.next();
                // The rows left unread keep their result set and statement open until released.
                ((OJBIterator) results).releaseDbResources();
                return first;
            }
            else {
                return null;
            }
        }
        else {
            return broker.getObjectByQuery(query);
        }
	}
	
	/**
	 * @param tx  Transaction
	 * @param query
	 * @return number of objects matching the criteria
	 */
	public static int getCountByQuery(Transaction tx, Query query) {
	    PersistenceBroker broker = ((HasBroker)tx).getBroker();
	    return broker.getCount(query);
	}

	/**
	 * retrieve a single instance of objects according to the parameters 
	 * 
	 * @param ta Transaction
	 * @param oid Identity
	 * @return an Object as defined by <em>oid</em> or null, if objects fail the selection criteria
	 */
	public static Object getObjectByIdentity(Transaction ta, Identity oid) {
	    PersistenceBroker broker = ((HasBroker)ta).getBroker();
	    return broker.getObjectByIdentity(oid);
	}

	/**
	 * returns the unique identity of an object, i.e. its key (as Identity)
	 * 
	 * @param ta Transaction
	 * @return identity
	 */
	public static Identity getIdentity(Transaction ta, Object obj) {
	    PersistenceBroker broker = ((HasBroker)ta).getBroker();
	    return broker.serviceIdentity().buildIdentity(obj);
	}

	/**
	 * cache an object
	 * 
	 * @param ta Transaction
	 */
	public static void cache(Transaction ta, Object obj) {
	    PersistenceBroker broker = ((HasBroker)ta).getBroker();
        // The cache key is the identity built from the object's current key fields.
        broker.serviceObjectCache().cache(getIdentity(ta, obj), obj);
	}

    /**
     * checks if an object is already materialized. This is especially interesting for
     * virtual proxies - check first, before resolving a virtual proxy by a getter method
     * to eliminate the proxy
     * 
     * @param obj Object
     * @return boolean
     */
    public static boolean isMaterialized(Object obj) {
        // Dynamic proxies are checked before VirtualProxy. Their invocation handler is assumed to
        // be an IndirectionHandler, and any other handler throws ClassCastException.
        if (obj instanceof Proxy) {
            Proxy virtObj = (Proxy) obj;
            IndirectionHandler handler = (IndirectionHandler) Proxy.getInvocationHandler(virtObj);
            return handler.alreadyMaterialized();
        }
        else if (obj instanceof VirtualProxy) {
            VirtualProxy virtObj = (VirtualProxy) obj;
            return virtObj.alreadyMaterialized();
        }
        else {
            // an real subject is always materialized!
            return true;
        }
    }

    /**
     * an object may be a virtual proxy - in this case this will return the 
     * corresponding real subject. If the object is not a virtual proxy, the
     * object will be returned
     * 
     * @param obj Object
     * @return the real subject of a virtual proxy object or the object itself,
     *    if it is not a virtual proxy
     */
    public static Object getRealSubject(Object obj) {
        // Same order and same handler cast as in isMaterialized.
        if (obj instanceof Proxy) {
            Proxy virtObj = (Proxy) obj;
            IndirectionHandler handler = (IndirectionHandler) Proxy.getInvocationHandler(virtObj);
            return handler.getRealSubject();
        }
        else if (obj instanceof VirtualProxy) {
            VirtualProxy virtObj = (VirtualProxy) obj;
            return virtObj.getRealSubject();
        }
        else {
            // an real subject - return it
            return obj;
        }
    }

	/**
	 * Führe ein Select aus, und erzeuge aus dem ResultSet ein Array von Object[]
	 * Jede Zeile repräsentiert ein Array aus Object
	 * @param tx die Transaktion
	 * @param statement das zu ausführende Statement
	 * @return ein List von Object-Arrays
	 */
	public static List executeSelect(Transaction tx, String statement) {
	    // Runs raw SQL on the connection of the transaction's broker, so it sees the transaction's
	    // uncommitted changes.
	    PersistenceBroker broker = ((HasBroker)tx).getBroker();
	    
	    ConnectionManagerIF cm = broker.serviceConnectionManager();
		
		Connection con;
		
		Statement stmt = null;
		ResultSet rs = null;
		List result;
		
		try {
			con = cm.getConnection();
					
			// Forward-only and read-only, since the rows are read once and in order.
			stmt = con.createStatement(
				ResultSet.TYPE_FORWARD_ONLY,
				ResultSet.CONCUR_READ_ONLY);
			rs = stmt.executeQuery(statement);
	
			result = new ArrayList();
        
			//we do know the total column count - so iterate through the columns
			int colCount = rs.getMetaData().getColumnCount();
        
			// An empty result set gives an empty list, never null.
			while (rs.next()){
				Object[] newObject = new Object[colCount];

				for (int i = 0; i<newObject.length; i++){
					// JDBC columns are 1-based, so row value i comes from column i+1; for example,
					// newObject[0] holds column 1.
					newObject[i] = rs.getObject(i+1);
				}

				result.add(newObject);
			}
		}
		catch (LookupException e) {
			log_.error("Failed to obtain connection from connection manager", e);
			throw new PersistenceBrokerException(e);
		}
		catch (SQLException e) {
			log_.error("SQL exception in executeSelect", e);
			throw new PersistenceBrokerSQLException(e);
		}
		finally {
			// Close errors are swallowed so they cannot replace an exception already thrown in the
			// try block. Only the result set and the statement are closed; the connection stays
			// with the broker's connection manager.
			try {
				if (rs != null) {
					rs.close();
				}
			}
			catch (SQLException e) {
				//ignore!
			}
		
			try {
				if (stmt != null) {
					stmt.close();
				}
			}
			catch (SQLException ignore) {}
		}
		 return result;
	}

}
