package de.obnefen.common.ojb;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.OrderedTuple;
import de.obnefen.common.util.StringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ojb.broker.Identity;
import org.apache.ojb.broker.PersistenceBroker;
import org.apache.ojb.broker.PersistenceBrokerException;
import org.apache.ojb.broker.cache.ObjectCache;
import org.apache.ojb.broker.metadata.ClassDescriptor;
import org.apache.ojb.broker.metadata.CollectionDescriptor;
import org.apache.ojb.broker.util.logging.LoggerFactory;

/**
 * An object cache holding hard references to the cached objects in a table
 * shared by all instances.
 * <p>
 * Entries are only dropped on an explicit remove or clear. Removing an instance
 * of one of the classes listed in {@link #CFG_REMOVEINVALIDATINGCLASSES} clears
 * the entire cache.
 */
public class ObjectCacheHardImpl implements ObjectCache {
	/**
	 * Property name specifying the type of key that should be used for caching.
	 * Must be one of 0 to 3. Default is 0.
	 */
	public static final String CACHING_KEY_TYPE_PROP = "cachingKeyType";
	
    /** Config property holding the names of the classes which, when removed from the cache,
     * result in the entire cache being cleared.
     */ 
    public static final String CFG_REMOVEINVALIDATINGCLASSES = "invalidateCacheOnRemove";
    
    /** Cache entries by internal key. */
    private static Map objectTable = new Hashtable();
    /** Set of classes which when removed result in the cache being cleared. */
    private Set removeInvalidatingClasses = new HashSet();
    /** Number of cache hits. */
    private static long hitCount = 0;
    /** Number of cache failures. */
    private static long failCount = 0;
    /** Logger. */
    private static Log log = LogFactory.getLog(ObjectCacheHardImpl.class);
    /** The broker for the underlying cache. */
    protected PersistenceBroker broker;
    /** The internal key type used for caching. */
    private int cachingKeyType;

    /**
     * Plugs a new Persistent broker into this object cache for the given setup and configuration.
     * 
     * @param broker the associated persistent broker
     */
    public ObjectCacheHardImpl(PersistenceBroker broker, Properties config) {
    	this.broker = broker;
    	// A null config selects key type 0. A non-numeric value fails here with
    	// NumberFormatException, but a number outside 0 to 3 fails only at the first buildKey.
    	this.cachingKeyType = config == null ? 0 : Integer.parseInt(config.getProperty(CACHING_KEY_TYPE_PROP, "0"));
    	Configuration cfg = Configuration.instance();
    	// Read from the global Configuration, not from config. Names are split on ";" and compared
    	// with the exact runtime class name, so subclasses and names with surrounding spaces never
    	// match.
    	String removeInvalidatingList = cfg.getProperty(CFG_REMOVEINVALIDATINGCLASSES);
    	// generate set of removal-invalidating objects from cfg
    	if (removeInvalidatingList != null) {
    		StringTokenizer tokenizer = new StringTokenizer(removeInvalidatingList, ";");
    		while (tokenizer.hasMoreElements()) {
				removeInvalidatingClasses.add(tokenizer.nextToken());
			}
    	}
    }

    /**
     * Clears the object cache.
     */
    public void clear() {
        // Debug logs every clear. Otherwise an info message appears only when entries were
        // actually discarded.
        if (log.isDebugEnabled()) {
            log.debug(this + " cleared.");
        } else if (log.isInfoEnabled() && !objectTable.isEmpty()) {
        	log.info("Non-empty hard cache cleared");
        }
    	// objectTable is static, so this empties the cache for every instance and every broker.
    	objectTable.clear();
    }

    /** 
     * Caches the given object.
     * <br>
     * 
     * If collection descriptors are present on the object's class, obviously
     * non-OJB collections are converted to a tracked collection.
     * 
     * @param oid the object identity
     * @param obj the object to cache
     */
    public void cache(Identity oid, Object obj) {
    	// Re-caching the very instance already stored is skipped, so collections are replaced only
    	// when a different instance is stored.
    	if (obj != null && obj != doLookup(oid)) {
	        if (log.isDebugEnabled()) {
                log.debug("Caching " + obj + " " + oidString(oid));
            }
            // The identity is stored with the object so doLookup can compare top-level classes.
            objectTable.put(buildKey(oid), new CacheEntry(obj, oid));
            // replace non-OJB collections applicable to rebinding
            replaceCollections(oid, obj);
    	}
    }

    /** 
     * If the cached instance has collection descriptors, collections which are not
     * instances of the descriptor's collection class (by default a composition list)
     * are converted to that class.
     */
    private void replaceCollections(Identity oid, Object obj) {
        // The real class's descriptor is used so collection fields declared on subclasses are
        // included.
        ClassDescriptor cld = broker.getClassDescriptor(oid.getObjectsRealClass());
        for (Iterator iter = cld.getCollectionDescriptors().iterator(); iter.hasNext();) {
            CollectionDescriptor cod = (CollectionDescriptor) iter.next();
            // A null collection stays null, and one already of the target class is left as it is.
            Collection oldCol = (Collection) cod.getPersistentField().get(obj);
            Class collectionClass = cod.getCollectionClass();
            if (collectionClass == null) {
            	// Collections without a configured class become CompositionLists, so later
            	// removals from them are marked for deletion.
            	collectionClass = CompositionList.class;
            }
            if (oldCol != null && !collectionClass.isInstance(oldCol)) {
                try {
                	if (log.isDebugEnabled()) {
                		log.debug("Replacing collection " + cod.getAttributeName() + " in object " + oidString(oid));
                	}
                	// Needs an accessible no-arg constructor. If instantiation fails, the object
                	// stays in the table from the put above, but the exception aborts the
                	// remaining fields.
                	Collection newCol = (Collection) collectionClass.newInstance();
                    newCol.addAll(oldCol);
                    cod.getPersistentField().set(obj, newCol);
                } catch (InstantiationException e) {
                    log.error("Error instantiation collection class", e);
                    throw new PersistenceBrokerException(e);
                } catch (IllegalAccessException e) {
                    log.error("Error instantiation collection class", e);
                    throw new PersistenceBrokerException(e);
                }
            }
        }
    }
    
    /**
     * Returns the cached object referenced by the given oid, or null if it is not cached.
     * 
     * @param oid the object identity
     * @return the cached object, or null if the object is not cached
     */
    public Object lookup(Identity oid) {
    	// Counts every lookup, misses included, so hits are hitCount minus failCount. Both
    	// counters are shared by all instances.
    	hitCount ++;
    	Object result = doLookup(oid);
    	if (result == null) {
			if (log.isDebugEnabled()) {
            	log.debug("Cache fault: " + oidString(oid));
            }
            failCount ++;
		} else {
			if (log.isDebugEnabled()) {
				log.debug("Cache hit: " + result + " " + oidString(oid));
			}
		}
		return result;
	}

    /**
     * Returns the cached object referenced by the given oid, or null if it is not cached.
     * 
     * @param oid the object identity
     * @return the cached object, or null if the object is not cached
     */
    public Object doLookup(Identity oid) {
        Object key = buildKey(oid);
        CacheEntry entry = (CacheEntry) objectTable.get(key);
        // safety precaution: the cached entry must have the same top-level class
        if (entry != null && entry.oid.getObjectsTopLevelClass().equals(oid.getObjectsTopLevelClass())) {
        	return entry.object;
        } else {
        	return null;
        }
    }

    /**
     * Removes the cached entry associated with the given oid.
     * <p>
     * Invalidates all cache entries if the object is an instance of one of the classes
     * listed in the configuration property {@link #CFG_REMOVEINVALIDATINGCLASSES}.
     * 
     * @param oid the object identity
     */
    public void remove(Identity oid) {
        if (oid != null) {
        	if (log.isDebugEnabled()) {
        		log.debug("Remove from cache: " + oidString(oid));
        	}
        	Object key = buildKey(oid);
            CacheEntry entry = (CacheEntry) objectTable.get(key);
            if (entry != null) {
            	Object persistent = entry.object;
            	if (persistent != null) {
            		// Compared by exact class name, so a subclass of a listed class only removes
            		// its own entry.
            		String className = persistent.getClass().getName();
	            	if (removeInvalidatingClasses.contains(className)) {
	            		// clear() also drops this entry.
	            		clear();
	            	} else {
	            		objectTable.remove(key);
	            	}
            	} else {
            		// cache() never stores a null object, so this only discards the key.
            		objectTable.remove(key);
            	}
            }
        }
    }

    public String toString() {
    	StringBuffer s = new StringBuffer();
    	// Renders as size/lookups/misses, e.g. 12 entries, 40 lookups and 5 misses give
    	// "[12/40/5]".
    	s.append(super.toString()).append('['); 
    	s.append(objectTable.size()).append('/');
    	s.append(hitCount).append('/');
    	s.append(failCount).append(']');
    	return s.toString();
    }
    
    /**
     * @see java.lang.Object#finalize()
     */
    protected void finalize() throws Throwable {
    	try {
    		LoggerFactory.getDefaultLogger().debug("Finalize ObjectCache: " + toString());
    	} finally {
    		super.finalize();
    	}
    }
    
    /**
     * Returns a nice Identity description.
     * 
     * @param oid the object identity
     * @return the object identity description
     */
    private String oidString(Identity oid) {
    	StringBuffer s = new StringBuffer();
    	s.append("oid[");
    	s.append(StringUtil.shortClassName(oid.getObjectsTopLevelClass()));
    	s.append("->");
    	s.append(StringUtil.shortClassName(oid.getObjectsRealClass()));
    	s.append("<");
    	// Only the first primary-key value is shown.
    	s.append(oid.getPrimaryKeyValues()[0]);
    	s.append(">");
    	s.append("]");
    	return s.toString();
    }
    
    /** Returns an internal key appropriate for the configured {@link #cachingKeyType}. */
    private Object buildKey(Identity oid) {
    	// Type 0 keys on the identity alone, 1 adds the broker alias, 2 adds the descriptor
    	// repository, and 3 adds both. Because the table is shared, types 1 to 3 keep equal
    	// identities from different aliases or repositories apart.
    	switch (cachingKeyType) {
    		case 0: 
    			return new OrderedTuple(oid);
    		case 1:
				return new OrderedTuple(broker.getPBKey().getAlias(), oid);
    		case 2: 
				return new OrderedTuple(broker.getDescriptorRepository(), oid);
    		case 3: 
				return new OrderedTuple(broker.getDescriptorRepository(), broker.getPBKey().getAlias(), oid);
    		default: 
    			throw new IllegalStateException("Unsupported caching key type: " + cachingKeyType);
    	}
    }
    
    /**
     * An entry into the cache.
     */
    class CacheEntry {
    	
    	public final Identity oid;
    	public final Object object;
    	
    	public CacheEntry(Object object, Identity oid) {
    		super();
    		this.oid = oid;
    		this.object = object;
    	}
    }

}
