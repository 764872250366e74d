package de.obnefen.common.config;

import de.obnefen.common.util.AbstractFactoryConfigurationException;
import de.obnefen.common.util.AbstractFactoryHelper;
import de.obnefen.common.util.ClassUtil;
import de.obnefen.common.util.Values;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class that reads and stores configuration properties.  It
 * allows to override or provide custom default property values.
 * Also, it implements listener callbacks to support very
 * dynamic configurations.
 * <p>
 *
 * This class implements a singleton.  The one instance can be
 * obtained with <code>Configuration.instance()</code>.  It
 * reads configuration properties during startup and stores
 * them in a <code>Properties</code> superclass while providing
 * additional access functions.  The location of the
 * configuration file is taken from the Java system property
 * declared by <code>Configuration.PATH_KEY</code>.  The
 * configuration file's default location is
 * <code>Configuration.DEFAULT_PATH</code>, i.e.
 * "configuration.properties".  The resource path is taken
 * relative to the classpath.<br><br>
 * In addition, a custom initial configuration properties file
 * can override the default system key and configuration file
 * location.  Use the property
 * {@link #PATH_OVERRIDE_KEY Configuration.PATH_OVERRIDE_KEY}
 * to set this key, and the key will be used instead of
 * <code>Configuration.PATH_KEY</code> to get the
 * configuration file's location from the Java system
 * properties.<br><br>
 * Configuration property names are divided into sections by
 * dots.  Parts of a configuration file may be read by using
 * the section's name, e.g.
 * <pre>
 * Configuration config = Configuration.instance();
 * Enumeration names = config.propertyNames("section");
 * </pre>
 *
 * In addition to the functionality from
 * <code>Properties</code>, access methods for configuration
 * values do the following:<ul>
 * <li>Parse numeric and boolean properties on demand.</li>
 * <li>Accept default values for properties that are not
 *     defined.</li></ul>
 *
 * Configurations can be reloaded at runtime with the
 * <code>refresh()</code> method.<br><br>
 *
 * The following configuration properties affect the init behaviour
 * of this class.  Locations specified with <b>LOCATION</b> should denote
 * resources in the classpath.
 * If specified resources are missing or cannot be read,
 * the initialization fails and a
 * <code>RuntimeException</code> is thrown.<ul>
 * <li><b>de.obnefen.config.configuration:</b> classpath location
 * of initial configuration property file.
 * Default: <code>Configuration.DEFAULT_PATH</code></li>
 * <li><b>de.obnefen.config.defaults:</b> comma-separated list of
 * <b>LOCATION</b>s of configuration defaults property files.
 * Defaults only apply to properties that are not yet set, so
 * values from earlier files in these lists take precedence over
 * later files.</li>
 * <li><b>de.obnefen.config.listeners:</b> semicolon-separated list
 * of <code>PropertyQueryListener</code> implementations responsible
 * for providing property values in the following order:<ol>
 * <li>The application may provide custom property values by
 *     implementing a <code>PropertyQueryListener</code>.  The
 *     listener's <code>queryProperty</code> methods will be
 *     called during all queries, and will return overriding
 *     values for any key that it knows.</li>
 * <li>The resources from
 *     <code>Configuration.PATH_KEY</code> and
 *     <code>Configuration.DEFAULTS_KEY</code> will be loaded into the
 *     <code>Properties</code> superclass.</li></ol>
 *     </li>
 * <li><b>de.obnefen.config.listenersEnabled:</b> enables
 * or disables custom query listeners at load time.
 * Default: <b>true</b>.</li></ul>
 *
 * All of the built-in properties have constants for their keys,
 * e.g. <code>Configuration.PATH_KEY</code>.<br><br>
 *
 */
public class Configuration extends Properties {

    public static final String DEFAULT_PATH = "configuration.properties";
    public static final String PATH_KEY = "de.obnefen.config.configuration";
    public static final String PATH_OVERRIDE_FILE = "configuration-init.properties";
    public static final String PATH_OVERRIDE_KEY = "de.obnefen.config.configuration-key";
    public static final String LISTENERS_KEY =
        "de.obnefen.config.listeners";
    public static final String LISTENERS_ENABLED_KEY =
        "de.obnefen.config.listenersEnabled";
    public static final String DEFAULTS_KEY =
        "de.obnefen.config.defaults";

    private static Log log;

    private static Configuration instance;

    private String path;

    private volatile PropertyQueryListener[] listeners = new PropertyQueryListener[0];
    private boolean listenersEnabled;

    /**
     * Only the first successful load reads LISTENERS_ENABLED_KEY; refresh() keeps whatever the
     * first load or setListenersEnabled left.
     */
    private boolean firstLoad = true;

    static {
        // The logger must exist before the instance is built, because the constructor's load()
        // already logs; keep this assignment first.
        log = LogFactory.getLog(Configuration.class);
        // A failed first load throws a RuntimeException out of this static initializer, so the
        // class fails to initialize and instance() can never be reached.
        instance = new Configuration();
    }

    private Configuration() {
        super();
        load();
    }

    /**
     * Returns the singleton instance of <code>Configuration</code>.
     *
     * @return the one instance.
     */
    public static Configuration instance() {
        return instance;
    }

    /**
     * Reloads the configuration properties from their original
     * source.
     *
     */
    public void refresh() {

        // The constructor is private and called only once, so instance is this object. Between
        // clear() and load(), readers see no stored properties, and the old listeners stay in
        // place until load() replaces them.
        instance.clear();
        load();
    }

    /**
     * Enables or disables custom query listeners for property
     * queries.  If listeners are disabled, the
     * <code>getProperty</code> functions will only use the
     * property values from the <code>Properties</code> superclass.
     *
     * @param enabled a value of <b>true</b> enables the listeners,
     * while <b>false</b> disables them.
     */
    public void setListenersEnabled(boolean enabled) {
        listenersEnabled = enabled;

        if (listenersEnabled) {
            log.info("Listeners enabled");
        }
        else {
            log.info("Listeners disabled");
        }
    }

    /**
     * Determines whether custom query listeners are enabled.
     */
    public boolean isListenersEnabled() {
        return listenersEnabled;
    }

    /**
     * Convenience method to get configuration properties that are
     * to be interpreted as integers.  The configuration property
     * value is parsed into an <code>int</code> according to the
     * rules of <code>Integer.parseInt()</code>.
     *
     * @param key the configuration property's key.
     * @param defaultValue returned if the configuration property
     * is not set correctly.
     *
     * @see java.lang.Integer#parseInt(java.lang.String)
     *
     * @return the configuration value specified for the given
     * key, or the specified default value.
     */
    public int getIntProperty(String key, int defaultValue) {
        try {
            // The default is turned into text only to share one lookup path. A listener or file
            // value such as "12a", or one out of int range such as "3000000000", logs a warning
            // and yields defaultValue.
            return Integer.parseInt(
                getProperty(key, String.valueOf(defaultValue)));
        }
        catch (NumberFormatException e) {
            StringBuffer s = new StringBuffer();
            s.append("Invalid integer value for ").append(key);
            s.append(" in ").append(path);
            s.append(": ").append(e.getMessage());
            log.warn(s);
            return defaultValue;
        }
    }

    /**
     * Convenience method to get configuration properties that are
     * to be interpreted as booleans.  The configuration property
     * value is parsed into an <code>boolean</code> according to the
     * rules of <code>Values.booleanValue()</code>.
     *
     * @param key the configuration property's key.
     * @param defaultValue returned if the configuration property
     * is not set correctly.
     *
     * @see de.obnefen.common.util.Values#booleanValue(java.lang.String)
     *
     * @return the configuration value specified for the given
     * key, or the specified default value.
     */
    public boolean getBooleanProperty(String key, boolean defaultValue) {
        // A missing key returns the default without a warning; only a present but unparsable value
        // is logged.
        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }

        try {
            return Values.booleanValue(value);
        }
        catch (IllegalArgumentException e) {
            StringBuffer s = new StringBuffer();
            s.append("Invalid boolean value for ").append(key);
            s.append(" in ").append(path);
            s.append(": ").append(value);
            log.warn(s);
            return defaultValue;
        }
    }

    /**
     * Convenience method to get a configuration property.
     *
     * @param key the configuration property's key.
     * @param defaultValue returned if the configuration property
     * is not set.
     *
     * @return the configuration value specified for the given
     * key, or the specified default value.
     */
    public String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * Gets a configuration property.  The lookup includes
     * optional custom query listeners, as described in this
     * class's documentation.
     *
     * @return the configuration property's value.  If no enabled
     * listener provides a value, and the property is not
     * defined in configuration or default configuration properties,
     * this method returns <b>null</b>.
     */
    public String getProperty(String key) {

        // First ask the PropertyQueryListeners

        for (int i = 0; listenersEnabled && (i < listeners.length); i++) {
            // Listeners are asked in their configured order; the first non-null answer wins, and
            // later listeners and the files are skipped.
            String value = listeners[i].queryProperty(key);
            // If the NULL_OVERRIDE mark is returned, null is returned.
            // The mark is compared by identity.
            if (value != null) {
                return (value == PropertyQueryListener.NULL_OVERRIDE) ?
                    null : value;
            }
        }

        // Now fetch the property from properties set by
        // configuration files

        return super.getProperty(key);
    }

    /**
     * Returns an enumeration of all the keys beginning with the
     * specified prefix in this property list.
     *
     * @param prefix the configuration property names' prefix
     *
     * @return an enumeration of all the keys without the prefix
     * in this property list beginning with the prefix, including
     * defaults.
     */
    public Enumeration propertyNames(String prefix) {

        // A null prefix throws NullPointerException. "section" becomes "section.", so
        // "section.a.b" is returned as "a.b", while "section" itself and "sectionx.a" are not
        // returned.
        if (!prefix.endsWith(".")) {
            prefix += '.';
        }

        // Names come from the stored properties only; keys answered only by listeners are not
        // enumerated.
        return new PrefixedPropertyNameEnumeration(prefix,
            propertyNames());
    }

    /**
     * Loads the configuration from its configured source.
     *
     */
    private void load() {

        // Emptying the listeners first also makes the getProperty calls in the defaults merge see
        // stored values only, not answers from the previous load's listeners.
        try {
            // Clear query listeners to prevent heavy recursion
            // madness
            listeners = new PropertyQueryListener[0];

            // Do the actual load
            path = getConfigResourcePath();
            log.info("Loading configuration properties from " + path);

            URL url = ClassUtil.instance().getResource(path, Configuration.class);
            // A missing main file goes through the IOException handler below and ends in
            // failLoad's RuntimeException.
            if (url == null) {
                log.error(
                    "Configuration file not found: " + path);
                throw new FileNotFoundException(path);
            }

            log.debug("Found configuration properties at " + url);

            InputStream in = url.openStream();
            try {
                // super.load is required: this class's own load(InputStream) always throws
                // UnsupportedOperationException.
                super.load(in);
            }
            finally {
                in.close();
            }

            // Defaults are merged after the main file, so its values win. They are also merged
            // before loadListeners, so the listener list may come from a defaults file.
            loadDefaults(this);

            loadListeners();

            // Initial load behaviour of "listenersEnabled":
            // Set it to false so that the setting itself is read
            // from the configuration files only, not from
            // PropertyQueryListeners.
            if (firstLoad) {
                listenersEnabled = false;
                listenersEnabled = getBooleanProperty(
                    LISTENERS_ENABLED_KEY, true);
                if (listenersEnabled) {
                    log.info("Listeners initially enabled");
                }
                else {
                    log.info("Listeners initially disabled");
                }
            }
            // Reached only when the whole load succeeds.
            firstLoad = false;
        }
        catch (NullPointerException e) {
            failLoad(path, e);
        }
        catch (IOException e) {
            failLoad(path, e);
        }
        catch (AbstractFactoryConfigurationException e) {
            failLoad(path, e.getRootCauseOrThis());
        }
    }

    /**
     * Determines the system key under which the path to the
     * configuration is stored.
     * <p>
     *
     * @return The Java system property name which is used to store
     * the path to the configuration file.
     *
     * @throws IOException if the configuration override file
     * cannot be loaded.
     */
    public static String getConfigurationSystemKey() throws IOException {
        // If the resource is missing, the result is PATH_KEY. If it is present but lacks
        // PATH_OVERRIDE_KEY, a warning is logged and the result is still PATH_KEY. This is public
        // so tests can set the same system property this class reads.
        log.debug("Searching for " + PATH_OVERRIDE_FILE);
        String systemKey = null;
        URL url = ClassUtil.instance().getResource(
            PATH_OVERRIDE_FILE, Configuration.class);
        if (url != null) {
            InputStream is = url.openStream();
            Properties initProps = new Properties();
            try {
                initProps.load(is);
            }
            finally {
                is.close();
            }
            systemKey = initProps.getProperty(PATH_OVERRIDE_KEY);
            if (systemKey == null) {
                log.warn(
                    "Key" + PATH_OVERRIDE_KEY +
                    " not found in " + PATH_OVERRIDE_FILE);
            }
        }

        return (systemKey == null) ?
            PATH_KEY : systemKey;
    }

    /**
     * Determines the path to the configuration file based on
     * <ol><li>A Java property key that can be overridden by
     * <code>Configuration.PATH_OVERRIDE_KEY</code>, and</li>
     * <li>The above key's value used as a key to a Java system
     * property that stores the value, or
     * <code>Configuration.DEFAULT_PATH</code> if the property
     * doesn't exist</li></ol>.
     *
     * @return the configuration file's path
     *
     * @throws IOException if <code>configuration-init.properties</code>
     * cannot be loaded.
     */
    private static String getConfigResourcePath() throws IOException {

        String systemKey = getConfigurationSystemKey();
        // Example: if configuration-init.properties holds PATH_OVERRIDE_KEY=app.config and the JVM
        // runs with -Dapp.config=prod.properties, the path is prod.properties. Without that -D
        // option it is DEFAULT_PATH.
        String path = System.getProperty(systemKey);
        if (path == null) {
            log.warn(
                "System property " + systemKey + " not found - using default configuration path");
            path = DEFAULT_PATH;
        }

        return path;
    }

    private static void loadDefaults(Properties target) {
        String defaults = target.getProperty(DEFAULTS_KEY, "");
        // The separators are ';', ',' and ':', and empty tokens are skipped. An unset key gives ""
        // and loads nothing. Earlier files win, since each merge fills only missing keys.
        StringTokenizer tokenizer = new StringTokenizer(defaults, ";,:");
        while (tokenizer.hasMoreTokens()) {
            String path = tokenizer.nextToken();
            loadDefaults(target, path);
        }
    }

    private static void loadDefaults(Properties target, String path) {
        log.info(
            "Loading configuration defaults from " + path);
        // A path that names no resource gives a null url; openStream then throws
        // NullPointerException, which failLoad turns into a RuntimeException.
        URL url = ClassUtil.instance().getResource(path, Configuration.class);
        log.debug(
            "Found configuration defaults at " + url);

        Properties defaults = new Properties();
        try {
            InputStream in = url.openStream();
            try {
                defaults.load(in);
            }
            finally {
                in.close();
            }
            // A defaults file may list its own defaults files, which are merged into it first.
            // Example: with the main file listing "d1,d2" and d1 listing "d11", the order of
            // precedence is main, d1, d11, d2.
            loadDefaults(defaults);

            mergeDefaults(target, defaults);
        }
        catch (NullPointerException e) {
            failLoad(path, e);
        }
        catch (IOException e) {
            failLoad(path, e);
        }
    }

    private static void mergeDefaults(Properties target, Properties defaults) {
        Iterator it = defaults.keySet().iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Keys already present keep their value, which is why the first source seen wins.
            if (target.getProperty(key) == null) {
                target.setProperty(key, defaults.getProperty(key));
            }
        }
    }

    /**
     * Loads the property query listeners which retrieve values
     * for properties based on custom logic, e.g. from databases
     * etc.  For property queries during application runtime,
     * these listeners' <code>queryProperty</code> methods are
     * called first and will be able to override property values
     * from configuration files.
     */
    private void loadListeners() throws AbstractFactoryConfigurationException {

        // This reads the stored properties directly, bypassing listeners. Only ';' and ':'
        // separate entries here, so a comma stays part of the class name.
        String listenersConfig = super.getProperty(LISTENERS_KEY, "");
        StringTokenizer tokenizer = new StringTokenizer(listenersConfig, ";:");
        // The array is sized before any listener is built; one failing listener aborts the whole
        // load. It is filled before it replaces the listeners that readers see.
        int listenerCount = tokenizer.countTokens();

        PropertyQueryListener[] loaded = new PropertyQueryListener[listenerCount];

        for (int i = 0; i < listenerCount; i++) {

            String className = tokenizer.nextToken();
            log.debug(
                "Loading configuration property query listener: " + className);
            loaded[i] = (PropertyQueryListener)
                AbstractFactoryHelper.buildFactory(className,
                    PropertyQueryListener.class);

            log.info("Configuration property query listener loaded: " +
                className);
        }
        listeners = loaded;
    }

    private static void failLoad(String path, Throwable cause) {
        String msg =
            "Failed to load configuration properties from " + path;
        log.fatal(msg, cause);
        // Only the message reaches the caller; the cause is written to the log alone.
        throw new RuntimeException(msg);
    }

    /**
     * Not supported by this subclass.
     *
     * @exception java.lang.UnsupportedOperationException
     */
    public synchronized void load(InputStream inStream)
        throws IOException {

        // Every call from outside throws, so contents come only from the configured resources;
        // loading inside this class goes through super.load.
        throw new java.lang.UnsupportedOperationException();
    }

    /**
     * Enumerates the property names that start with a prefix,
     * with the prefix removed.
     *
     */
    private static class PrefixedPropertyNameEnumeration
        implements Enumeration {

        /**
         * Look-ahead enumeration: next holds the next matching suffix, or null once the source is
         * exhausted.
         */
        private String prefix;
        private Enumeration names;
        private String next;

        public PrefixedPropertyNameEnumeration(String prefix, Enumeration names) {

            this.prefix = prefix;
            this.names = names;
            // Fetching here makes hasMoreElements correct before the first nextElement call.
            fetchNext();
        }

        /**
         * Retrieves whether or not more elements are available.
         *
         * @return a <b>true</b> value if more elements are available,
         * and <b>false</b> if not.
         */
        public boolean hasMoreElements() {
            if (next != null) {
                return true;
            }
            else {
                return false;
            }
        }

        /**
         * Returns the next element of this enumeration.
         *
         * @exception java.util.NoSuchElementException if no more
         * elements are available.
         */
        public Object nextElement() {
            String result = next;
            if (result != null) {
                fetchNext();
            }
            else {
                throw new NoSuchElementException();
            }

            return result;
        }

        /**
         * Sets the <code>next</code> field to the next enumerated
         * value.  If no more are available, this method sets
         * <code>next</code> to <b>null</b>.
         */
        private void fetchNext() {

            // Reset first so an exhausted source leaves null, which ends the enumeration.
            next = null;
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.startsWith(prefix)) {
                    // A key exactly equal to the prefix yields "", which is still enumerated.
                    next = name.substring(prefix.length());
                    break;
                }
            }
        }
    }
}
