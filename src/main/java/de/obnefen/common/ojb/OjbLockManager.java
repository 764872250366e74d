/*
 * Implements OJB's lock manager by looking up the lock strategy for each object and handing every
 * lock operation to it, with optional debug tracing. The object-based lock methods are
 * synchronized on the manager, so lock operations through one instance run one at a time. The
 * Identity-based overloads ignore the identity and call the object-based forms. Tracing needs both
 * debug logging and the static tracedClass set, and only objects of that class are traced.
 */
package de.obnefen.common.ojb;

import java.util.Collection;

import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.util.logging.Logger;
import org.apache.ojb.broker.util.logging.LoggerFactory;
import org.apache.ojb.odmg.TransactionImpl;
import org.apache.ojb.odmg.locking.LockManager;
import org.apache.ojb.odmg.locking.LockMapFactory;
import org.apache.ojb.odmg.locking.LockStrategy;
import org.apache.ojb.odmg.locking.LockStrategyFactory;

/**
 * Lock manager which delegates every lock operation to the lock strategy of the
 * object. In DEBUG mode the lock operations on instances of {@link #tracedClass}
 * are logged.
 */
public class OjbLockManager implements LockManager
{
    // for debugging
    static public Class tracedClass = null; 

	/**
	 * Logger for this class
	 */
	private Logger log;
	
	/**
	 * constructor without argument
	 */
	public OjbLockManager()
	{
		// initialize Logging
		log = LoggerFactory.getLogger(OjbLockManager.class);
	}
    
	
	/**
	 * Each call fetches the strategy afresh from LockStrategyFactory, so the strategy used depends
	 * on the object passed in, not on state kept by this manager.
	 */
	public synchronized boolean readLock(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
        if (isTraceEnabledFor(obj)) {
    		log.debug("readLock " + tx.getGUID());
        }
        return locker.readLock(tx, obj);
	}
	
	
	public synchronized boolean writeLock(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
        if (isTraceEnabledFor(obj)) {
    		log.debug("writeLock " + tx.getGUID());
        }
		return locker.writeLock(tx, obj);
	}
	
	
	public synchronized boolean upgradeLock(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
        if (isTraceEnabledFor(obj)) {
    		log.debug("upgradeLock " + tx.getGUID());
        }
		return locker.upgradeLock(tx, obj);
	}
	
	
	public synchronized boolean releaseLock(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
        if (isTraceEnabledFor(obj)) {
    		log.debug("releaseLock " + tx.getGUID());
        }
		// The result is kept rather than returned at once so the lock map can be inspected for a
		// traced object after the release.
		boolean result = locker.releaseLock(tx, obj);

        if (isTraceEnabledFor(obj)) {
    		// Reads the lock map after this transaction's release, so the logged counts show what
    		// still remains on the object.
    		Collection readers = LockMapFactory.getLockMap().getReaders(obj);
    		log.debug(readers.size() + " readers left");
    		Object writer = LockMapFactory.getLockMap().getWriter(obj);
    		if (writer == null)
    		{
    			log.debug("No writers left");
    		}
    		else
    		{
    			log.debug("1 writer left");
    		}
        }

        return result;
	}
	
	
	/**
	 * Checks are not traced, unlike the lock and release operations.
	 */
	public synchronized boolean checkRead(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
		return locker.checkRead(tx, obj);
	}
	
	
	public synchronized boolean checkWrite(TransactionImpl tx, Object obj)
	{
		LockStrategy locker = LockStrategyFactory.getStrategyFor(obj);
		return locker.checkWrite(tx, obj);
	}

	/**
	 * The Identity forms that OJB's TransactionImpl calls hand on to the object forms above.
	 */
	public boolean readLock(TransactionImpl tx, Identity oid, Object obj)
	{
		// The identity is unused, and synchronization comes from the delegated method rather than
		// from this one.
		return readLock(tx, obj);
	}

	public boolean writeLock(TransactionImpl tx, Identity oid, Object obj)
	{
		return writeLock(tx, obj);
	}

	public boolean upgradeLock(TransactionImpl tx, Identity oid, Object obj)
	{
		return upgradeLock(tx, obj);
	}

	public boolean releaseLock(TransactionImpl tx, Identity oid, Object obj)
	{
		return releaseLock(tx, obj);
	}

	public boolean checkRead(TransactionImpl tx, Identity oid, Object obj)
	{
		return checkRead(tx, obj);
	}

	public boolean checkWrite(TransactionImpl tx, Identity oid, Object obj)
	{
		return checkWrite(tx, obj);
	}

    private boolean isTraceEnabledFor(Object obj) {
        // Example: with debug logging on and tracedClass set to a class A, any instance of A or of
        // a subclass of A is traced. A null tracedClass disables tracing entirely.
        if (log.isDebugEnabled() && tracedClass != null && tracedClass.isInstance(obj)) {
            return true;
        }
        else {
            return false;
        }
    }

}
