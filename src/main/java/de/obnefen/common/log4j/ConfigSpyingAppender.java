package de.obnefen.common.log4j;

import java.net.URL;

import org.apache.log4j.AppenderSkeleton;

/**
 * An appender that just provides some information about
 * the configuration of the log4j config file.<p>
 *
 * Here, the interesting data is the URL of the config file
 * and the class loaders used for resolving the config file.
 * This is a useful starting point for many Java log problems.<p>
 *
 * The information is collected when an instance is created.<p>
 *
 * Inherit from this class and implement the <code>append()</code>,
 * <code>close()</code> and <code>requiresLayout()</code> methods.
 */
public abstract class ConfigSpyingAppender extends AppenderSkeleton {
    /**
     * These fields are static, so every new instance of any subclass overwrites them. Readers
     * always see what the most recently created appender recorded.
     */
    private static boolean everInstantiated = false;
    private static String configFileName;
    private static URL configFileURL;
    private static String contextClassLoader;
    private static String appenderClassLoader;

    /**
     * Creates a new ConfigSpyingAppender and records the
     * config file and class loader information.
     */
    public ConfigSpyingAppender() {
        everInstantiated = true;
        // If the system property is unset, this falls back to "log4j.properties". The name is
        // resolved as a class path resource below, not as a file path.
        configFileName = System.getProperty("log4j.configuration", "log4j.properties");
        try {
            configFileURL = Thread.currentThread().getContextClassLoader().getResource(configFileName);
            contextClassLoader = Thread.currentThread().getContextClassLoader().toString();
            appenderClassLoader = this.getClass().getClassLoader().toString();
        } catch (Throwable e) {
            // Only the URL is reset here. The class loader strings keep what an earlier instance
            // stored, or stay null if none has.
            configFileURL = null;
        }
    }

    /**
     * Gives the name of the config file.
     *
     * @return the name
     */
    public static String getConfigFileName() {
        return configFileName;
    }

    /**
     * Gives the URL of the config file.
     *
     * @return the URL of the config file
     */
    public static URL getConfigFileURL() {
        return configFileURL;
    }

    /**
     * Gives the info string for the context class loader used for finding
     * the config file.
     *
     * @return the context class loader
     */
    public static String getContextClassLoader() {
        return contextClassLoader;
    }

    /**
     * Answers whether an instance has been created at some point.
     *
     * @return yes or no
     */
    public static boolean isEverInstantiated() {
        return everInstantiated;
    }

    /**
     * Gives the classloader of the appender class.
     */
    public static String getThisClassLoader() {
        return appenderClassLoader;
    }
}// ConfigSpyingAppender
