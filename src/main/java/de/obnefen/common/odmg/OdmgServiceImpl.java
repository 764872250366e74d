package de.obnefen.common.odmg;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.odmg.Database;
import org.odmg.Implementation;
import org.odmg.ODMGException;

/**
 * Implements ODMG services able to access multiple ODMG implementations
 * and their database(s) as well as multiple databases using one ODMG
 * implementation.<p>
 *
 * Configuration is kept in a property file given with
 * <code>DEFAULT_CONFIG</code>.
 * The property file is formatted as follows:<br>
 * <code>&lt;db-name&gt; ='&lt;r/w mode&gt;,&lt;db-alias&gt;,&lt;odmg-alias&gt;,&lt;default?&gt;'</code>
 * <ul>
 *   <li>&lt;db-name&gt; (mandatory): name of the database. what this means (file, url etc.) depends on the ODMG-impl. used.
 *   <li>&lt;r/w mode&gt; (optional): one of read-write, read-only or exclusive. Defaults to read-write if not specified.
 *   <li>&lt;db-alias&gt; (optional): name used to access the DB. Defaults to &lt;db-name&gt; if not specified.
 *   <li>&lt;odmg-alias&gt; (optional): name used to access the ODMG implementation. Defaults to &lt;db-name&gt; if not specified.
 *   <li>&lt;default?&gt; (optional): "<code>default</code>" if given, or nothing. Without it, the first ODMG implementation instantiated is the default.
 * </ul>
 * If no file is found, a database named "default" is opened read-write.<p>
 *
 * <u>Configuration:</u>
 * <ul>
 * <li><code>de.obnefen.common.odmg.OdmgService.configuration</code> (optional, default: <code>{@value #DEFAULT_CONFIG}</code>)<br>
 * Names the property file with ODMG configuration.
 * </ul>
 */
public abstract class OdmgServiceImpl implements OdmgService {
    /** Configuration key for the ODMG configuration file. */
    public static final String CONFIG_KEY = "de.obnefen.common.odmg.OdmgService.configuration";

    /** Default configuration file name. */
    public static final String DEFAULT_CONFIG = "OdmgService.properties";

    private static Log log = LogFactory.getLog(OdmgServiceImpl.class);

    /** Access mode for ODMG database: read-only. */
    public static final String MODE_READONLY = "read-only";

    /** Access mode for ODMG database: read-write (default). */
    public static final String MODE_READWRITE = "read-write";

    /** Access mode for ODMG database: exclusive. */
    public static final String MODE_EXCLUSIVE = "exclusive";

    /*
     * Lookup tables for ODMG implementations and databases.
     */
    protected Map odmgs = new Hashtable();
    /**
     * Hashtable rejects null keys and values. The aliases always fall back to the database name,
     * so they are never null here.
     */
    protected Map dbs = new Hashtable();
    protected Implementation defaultOdmg = null;

    /**
     * Creates the ODMG service. This creates all
     * the necessary ODMG interface classes and returns
     * from database opening failure with an exception.
     *
     * @throws OdmgServiceException if there's a problem with
     * configuring or instantiating the service
     */
    public OdmgServiceImpl() throws OdmgServiceException {
        try {
            // init() and newImplementation() run inside this constructor, before subclass field
            // initializers. Overrides must not rely on subclass instance fields.
            init();
        } catch (ODMGException e) {
            try {
                log.error("OdmgService initialization failed - cleaning up", e);
                // Closes whatever was opened before the failure. Errors while cleaning up are
                // dropped so that the original cause is the one reported.
                cleanUp();
            } catch (ODMGException ex) {
                // don't care
            }
            throw new OdmgServiceException("OdmgService initialization failed", e);
        }
    }// OdmgServiceImpl()

    /**
     * Gives the database identified by <code>dbAlias</code>.
     */
    public Database getDatabase(String dbAlias) {
        // Returns null for an unknown alias.
        return (Database) dbs.get(dbAlias);
    }// getDatabase()

    /**
     * Gives the ODMG implementation identified by <code>odmgAlias</code>.
     */
    public Implementation getOdmgImplementation(String odmgAlias) {
        return (Implementation) odmgs.get(odmgAlias);
    }// getOdmgImplementation()

    /**
     * Gives the default ODMG implementation.
     *
     * @return default ODMG implementation
     */
    public Implementation getOdmgImplementation() {
        // Null if the configuration file has no entries, because then no implementation is
        // created.
        return defaultOdmg;
    }// getOdmgImplementation()

    /**
     * Gives a new instance of the ODMG implementation.
     *
     * @return the implementation
     */
    protected abstract Implementation newImplementation();

    /**
     * hook for initialization
     *
     * @throws org.odmg.ODMGException
     */
    protected void init() throws ODMGException {
        Properties dbNames = obtainDatabaseNames();
        // Properties enumerates in hash order, not file order. The "first" implementation, which
        // becomes the default when none is marked, is not necessarily the first line of the file.
        Enumeration enumeration = dbNames.propertyNames();
        while (enumeration.hasMoreElements()) {
            String dbName = (String) enumeration.nextElement();
            String properties = dbNames.getProperty(dbName);
            DBSettings settings = new DBSettings(dbName, properties);

            // handle ODMG impls.
            Implementation odmg = (Implementation) odmgs.get(settings.getOdmgAlias());
            // Databases that share an ODMG alias share one implementation instance.
            if (odmg == null) {
                log.info("Creating new ODMG instance as: " + settings.getOdmgAlias());
                odmg = newImplementation();
                odmgs.put(settings.getOdmgAlias(), odmg);
                if (defaultOdmg == null) {
                    defaultOdmg = odmg;
                }
            }
            if (settings.isDefaultDB()) {
                // If several entries are marked default, the last one enumerated wins.
                defaultOdmg = odmg;
                log.info("Default ODMG instance is: " + settings.getOdmgAlias());
            }

            // open database
            log.info("Opening database " + dbName + " in mode " + settings.getModeString() + " with alias " + settings.getDbAlias());
            Database db = odmg.newDatabase();

            // The database is registered before it is opened, so cleanUp() reaches it even when
            // open() throws.
            dbs.put(settings.getDbAlias(), db);
            db.open(dbName, settings.getMode());
        }
    }// init()

    /**
     * Frees up resources. Closes all DBs and releases
     * all ODMG instances. Is called when initialization fails.
     */
    protected void cleanUp() throws ODMGException {
        Database db;

        for (Iterator it = dbs.values().iterator(); it.hasNext();) {
            db = (Database) it.next();
            db.close();
        }
        dbs.clear();
        odmgs.clear();
        defaultOdmg = null;
    }// cleanUp()

    /**
     * Obtains database information from property file.
     *
     * @return properties for the DBs
     */
    private Properties obtainDatabaseNames() {
        String config;
        Properties props;
        InputStream in;

        config = Configuration.instance().getProperty(CONFIG_KEY, DEFAULT_CONFIG);
        props = new Properties();

        log.info("Reading configuration from " + config);
        in = Thread.currentThread().getContextClassLoader().getResourceAsStream(config);
        // The file is looked up as a resource of the context class loader. If it is missing, one
        // database named "default" is opened read-write, with both aliases also "default".
        if (in == null) {
            log.warn("No configuration file found - using defaults");
            props.put("default", MODE_READWRITE);
        } else {
            try {
                props.load(in);
            } catch (IOException e) {
                log.warn("Error reading configuration file - using defaults", e);
                props.put("default", MODE_READWRITE);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to release
                }
            }
        }
        return props;
    }// obtainDatabaseNames()

    /**
     * Represents all settings needed to configure a single
     * database access. Instances are created in <code>init()</code>
     * from the entries of the configuration file.
     *
     * @see OdmgServiceImpl#init()
     */
    private static class DBSettings {

        private int mode;
        private String modeString;
        private String dbAlias;
        private String odmgAlias;
        private boolean defaultDB;

        /**
         * Creates a new DBSettings object.
         *
         * @param name the name of the DB
         * @param props the params for it as described in the class overview
         */
        public DBSettings(String name, String props) {
            // StringTokenizer skips empty fields, so positions shift. Example: "read-only,,x"
            // gives dbAlias "x", and odmgAlias falls back to the name. Only a blank field such as
            // "read-only, ,x" keeps its position.
            StringTokenizer tokenizer = new StringTokenizer(props, ",");

            modeString = nextToken(tokenizer, OdmgServiceImpl.MODE_READWRITE);
            dbAlias = nextToken(tokenizer, name);
            odmgAlias = nextToken(tokenizer, name);
            // Tokens are not trimmed. " default" does not count as default, and aliases keep their
            // surrounding spaces.
            defaultDB = "default".equals(nextToken(tokenizer, null));

            // open modes for org.odmg.Database#open(String, int)
            if (OdmgServiceImpl.MODE_READONLY.equals(modeString)) {
                mode = Database.OPEN_READ_ONLY;
            } else if (OdmgServiceImpl.MODE_READWRITE.equals(modeString)) {
                mode = Database.OPEN_READ_WRITE;
            } else if (OdmgServiceImpl.MODE_EXCLUSIVE.equals(modeString)) {
                mode = Database.OPEN_EXCLUSIVE;
            } else {
                // Any unknown text opens read-write. getModeString() still returns the unknown
                // text, so that is what gets logged.
                mode = Database.OPEN_READ_WRITE;
            }
        }

        /**
         * Helper for grabbing the next token.
         *
         * @param tokenizer the tokenizer to use
         * @param def the value used if the token is missing or blank
         * @return the token, or <code>def</code>
         */
        private String nextToken(StringTokenizer tokenizer, String def) {
            String token = null;

            if (tokenizer.hasMoreTokens()) {
                token = tokenizer.nextToken();
            }
            // A missing or whitespace-only field takes the default.
            if (StringUtil.nullOrWhitespace(token)) {
                token = def;
            }
            return token;
        }

        /**
         * Gives the name/alias the DB will be accessed by.
         *
         * @return the DB alias
         */
        public String getDbAlias() {
            return dbAlias;
        }// getDbAlias()

        /**
         * Gives the indicator if this DB is the default.
         *
         * @return <code>true</code>, if this DB's ODMG instance
         * is selected as default
         */
        public boolean isDefaultDB() {
            return defaultDB;
        }// isDefaultDB()

        /**
         * Gives the mode in which the DB will be openend.
         *
         * @return the mode
         * @see org.odmg.Database#open(String,int)
         */
        public int getMode() {
            return mode;
        }// getMode()

        /**
         * Gives the name/alias the ODMG instance will be accessed by.
         *
         * @return the ODMG alias
         */
        public String getOdmgAlias() {
            return odmgAlias;
        }// getOdmgAlias()

        /**
         * Gives the mode as string.
         *
         * @return the mode
         * @see #getMode()
         */
        public String getModeString() {
            return modeString;
        }// getModeString()

    }// DBSettings

}// OdmgServiceImpl
