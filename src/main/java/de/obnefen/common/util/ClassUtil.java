package de.obnefen.common.util;

import java.io.InputStream;
import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility that provides helper functions for class finding.
 * 
 */
public class ClassUtil {
	public static final String CONTEXT_CLASSLOADER = "context";
	public static final String CALLER_CLASSLOADER = "caller";
	public static final String THIS_CLASSLOADER = "this";
	
	/**
	 * Created lazily on the first instance() call; init() runs on the local variable before the
	 * object is assigned here. volatile, so a thread that finds it outside the lock sees it whole.
	 */
	private static volatile ClassUtil instance = null;

	private static Log log = LogFactory.getLog(ClassUtil.class);

	/**
	 * Lookup order for every method below. Each entry must be one of the three constants; any
	 * other key raises IllegalStateException.
	 */
	private String[] classLoaders;

	private ClassUtil() {
	}

	protected void init() {
		classLoaders = new String[]{CONTEXT_CLASSLOADER, CALLER_CLASSLOADER, THIS_CLASSLOADER};
	}

	/**
	 * @return Returns the single instance of this class.
	 */
	public static ClassUtil instance() {
		if (instance == null) {
			synchronized (ClassUtil.class) {
				if (instance == null) {
					ClassUtil inst = new ClassUtil();
					inst.init();
					instance = inst;
				}
			}
		}
		return instance;
	}

	/**
	 * Gets the class object associated with the class with the given string name.
	 * 
	 * @param className the fully qualified name of the desired class.
	 * @return the class object associated with the class with the given name.  
	 * @throws ClassNotFoundException if the class could not be found.
	 */
	public Class classForName(final String className) throws ClassNotFoundException {
		// A ClassNotFoundException from any loader but the last is logged as a warning and the
		// next loader is tried; the last loader's exception is rethrown.
		for (int i = 0; i < classLoaders.length; i++) {
			try {
				if (CONTEXT_CLASSLOADER.equals(classLoaders[i])) {
					// initialize=true runs the static initialisers of the loaded class.
					return Class.forName(className, true, Thread.currentThread().getContextClassLoader());
				} else if (CALLER_CLASSLOADER.equals(classLoaders[i])) {
					return Class.forName(className);
				} else if (THIS_CLASSLOADER.equals(classLoaders[i])) {
					return Class.forName(className, true, this.getClass().getClassLoader());
				} else {
					// This is not caught by the handler below, so an unknown key stops the search
					// instead of moving on to the next loader.
					throw new IllegalStateException("Invalid class loader key: " + classLoaders[i]);
				}
			} catch (final ClassNotFoundException e) {
				log.warn("Could not find class " + className + " using " + classLoaders[i] + " class loader");
				if (i == classLoaders.length - 1) {
					log.error("No classloader options left - have to give up");
					throw e;
				}
			}
		}
		// Only reachable when classLoaders is empty.
		return null;
	}
	
	/**
	 * Gets a resource from the classpath.
	 * 
	 * Since the method returns the first non-<code>null</code> result
	 * of first the thread's context class loader, then the class loader
	 * of the caller and finally the class loader of self, the possible
	 * return values are quite insensitive against classloading and
	 * package situations.
	 * 
	 * @param resourceName the fully qualified pathname of the resource.
	 *         - NOTICE: If you want to specify the absolute path of your 
	 *           resource within the root of your jar files, you HAVE to start
	 *           your resource name with a '/' ! 
	 * @param callerClass the originating class.
	 * @return the first URL matching the resource name. <code>null</code> if not found.
	 */
	public URL getResource(final String resourceName, final Class callerClass) {
		for (int i = 0; i < classLoaders.length; i++) {
			URL url = null;
			if (CONTEXT_CLASSLOADER.equals(classLoaders[i])) {
				// ClassLoader resolves names from the classpath root, unlike Class.getResource,
				// which resolves relative names against the class's package.
				url = Thread.currentThread().getContextClassLoader().getResource(resourceName);
			} else if (CALLER_CLASSLOADER.equals(classLoaders[i])) {
				// NB: caller's package is used to find the resource!
				url = callerClass.getResource(resourceName);
			} else if (THIS_CLASSLOADER.equals(classLoaders[i])) {
				// Relative names resolve against the package of ClassUtil.
				url = this.getClass().getResource(resourceName);
			}else {
				throw new IllegalStateException("Invalid class loader key: " + classLoaders[i]);
			}				
			if (url != null) {
				return url;
			}
		}
		return null;
	}

	/**
	 * Gets a resource as InputStream from the classpath.
	 * 
	 * Since the method returns the first non-<code>null</code> result
	 * of first the thread's context class loader, then the class loader
	 * of the caller and finally the class loader of self, the possible
	 * return values are quite insensitive against classloading and
	 * package situations.
	 * 
	 * @param resourceName the fully qualified pathname of the resource.
	 *         - NOTICE: If you want to specify the absolute path of your 
	 *           resource within the root of your jar files, you HAVE to start
	 *           your resource name with a '/' ! 
	 * @param callerClass the originating class.
	 * @return an InputStream according to the resource name. <code>null</code> if not found.
	 */
	public InputStream getResourceAsStream(final String resourceName, final Class callerClass) {
		// Returns the first stream found; the caller must close it.
		for (int i = 0; i < classLoaders.length; i++) {
			InputStream inputStream = null;
			if (CONTEXT_CLASSLOADER.equals(classLoaders[i])) {
				inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
			} else if (CALLER_CLASSLOADER.equals(classLoaders[i])) {
				// NB: caller's package is used to find the resource!
				inputStream = callerClass.getResourceAsStream(resourceName);
			} else if (THIS_CLASSLOADER.equals(classLoaders[i])) {
				inputStream = this.getClass().getResourceAsStream(resourceName);
			}else {
				throw new IllegalStateException("Invalid class loader key: " + classLoaders[i]);
			}				
			if (inputStream != null) {
				return inputStream;
			}
		}
		return null;
	}
}
