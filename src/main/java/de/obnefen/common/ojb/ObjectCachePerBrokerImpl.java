package de.obnefen.common.ojb;

import de.obnefen.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PBStateEvent;
import org.apache.ojb.broker.PBStateListener;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.cache.ObjectCache;

/**
 * An object cache per persistence broker, cleared when the broker is closed
 * or rolled back.
 */
public class ObjectCachePerBrokerImpl implements ObjectCache, PBStateListener {

	/** Logger. */
	private static Log log = LogFactory.getLog(ObjectCachePerBrokerImpl.class);

	/**
	 * One table per cache instance, keyed directly by Identity. Unlike the hard cache it has no
	 * top-level class check.
	 */
	protected Map objectTable = null;

	/**
	 * Plugs a new Persistent broker into this object cache. For this
	 * implementation, this means we register as lifecycle listener.
	 * 
	 * @param broker
	 *            the associated persistent broker
	 * @param config
	 *            the configuration
	 */
	public ObjectCachePerBrokerImpl(PersistenceBroker broker, Properties config) {
		if (log.isDebugEnabled()) {
			log.debug("New cache instance created: " + this);
		}
		objectTable = new HashMap();
		// Registering as a listener is what ties the table's lifetime to the broker through
		// beforeClose and afterRollback.
		broker.addListener(this, true);
	}

	/**
	 * Clears the object cache.
	 */
	public void clear() {
		if (log.isDebugEnabled()) {
			log.debug(this + " cleared.");
		}
		objectTable.clear();
	}

	/**
	 * Caches the given object.
	 * 
	 * @param oid
	 *            the object identity
	 * @param obj
	 *            the object to cache
	 */
	public void cache(Identity oid, Object obj) {
		// Re-caching the very instance already stored is skipped.
		if (obj != null && obj != doLookup(oid)) {
			if (log.isDebugEnabled()) {
				log.debug("Caching " + obj + " " + oidString(oid));
			}
			objectTable.put(oid, obj);
		}
	}

	/**
	 * Returns the cached object referenced by the given oid, or null if it is
	 * not cached.
	 * 
	 * @param oid
	 *            the object identity
	 * @return the cached object, or null if the object is not cached
	 */
	public Object lookup(Identity oid) {
		Object result = doLookup(oid);
		if (result == null) {
			if (log.isDebugEnabled()) {
				log.debug("Cache fault: " + oidString(oid));
			}
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Cache hit: " + result + " " + oidString(oid));
			}
		}
		return result;
	}

	/**
	 * Returns the cached object referenced by the given oid, or null if it is
	 * not cached.
	 * 
	 * @param oid
	 *            the object identity
	 * @return the cached object, or null if the object is not cached
	 */
	private Object doLookup(Identity oid) {
		return objectTable.get(oid);
	}

	/**
	 * Removes the cached entry associated with the given oid.
	 * 
	 * @param oid
	 *            the object identity
	 */
	public void remove(Identity oid) {
		if (oid != null) {
			if (log.isDebugEnabled()) {
				log.debug("Remove from cache: " + oidString(oid));
			}
			objectTable.remove(oid);
		}
	}

	/**
	 * Cleared on close so cached objects never outlive the broker they were loaded with.
	 */
	public void beforeClose(PBStateEvent evt) {
		clear();
	}

	public void afterOpen(PBStateEvent evt) {
	}

	public void beforeBegin(PBStateEvent evt) {
	}

	public void afterBegin(PBStateEvent evt) {
	}

	public void beforeCommit(PBStateEvent evt) {
	}

	/**
	 * A commit keeps the cached objects.
	 */
	public void afterCommit(PBStateEvent evt) {
	}

	public void beforeRollback(PBStateEvent evt) {
	}

	/**
	 * After a rollback the cached objects may carry changes that were undone, so all are dropped.
	 */
	public void afterRollback(PBStateEvent evt) {
		clear();
	}

	/**
	 * Returns a nice Identity description.
	 * 
	 * @param oid
	 *            the object identity
	 * @return the object identity description
	 */
	private String oidString(Identity oid) {
		StringBuffer s = new StringBuffer();
		s.append("oid[");
		s.append(StringUtil.shortClassName(oid.getObjectsTopLevelClass()));
		s.append("->");
		s.append(StringUtil.shortClassName(oid.getObjectsRealClass()));
		s.append("<");
		s.append(oid.getPrimaryKeyValues()[0]);
		s.append(">");
		s.append("]");
		return s.toString();
	}

}
