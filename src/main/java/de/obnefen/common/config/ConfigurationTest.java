/*
 * Each test points the shared Configuration singleton at config-test.properties and reloads it,
 * then checks how lookups combine listener overrides, file values and defaults. setUp finds the
 * system property key through getConfigurationSystemKey, saves that property's current value, sets
 * the test path and refreshes. tearDown writes the saved path back, or DEFAULT_PATH, and refreshes
 * again so later tests see the normal configuration.
 */
package de.obnefen.common.config;

import junit.framework.TestCase;

/**
 * Tests for class <code>Configuration</code>.
 *
 */
public class ConfigurationTest
    extends TestCase {

    /**
     * PropertyQueryTestListener returns OVERRIDDEN_VALUE for KEY_OVERRIDDEN_WITH_VALUE and
     * NULL_OVERRIDE for KEY_OVERRIDDEN_WITH_NULL.
     */
    public static final String ORIGINAL_VALUE = "original.value";
    public static final String OVERRIDDEN_VALUE = "overriden.value";

    public static final String KEY_NOT_EXISTING = "not.existing";
    public static final String KEY_NOT_OVERRIDDEN = "not.overridden";
    public static final String KEY_OVERRIDDEN_WITH_NULL =
        "overridden.with.null";
    public static final String KEY_OVERRIDDEN_WITH_VALUE =
        "overridden.with.value";
    /**
     * testDefaults expects key 1 from the configuration file itself, keys 2 and 3 from defaults
     * files, and key 4 from a nested defaults file.
     */
    public static final String KEY_WITH_DEFAULT_1 =
        "value.with.default1";
    public static final String KEY_WITH_DEFAULT_2 =
        "value.with.default2";
    public static final String KEY_WITH_DEFAULT_3 =
        "value.with.default3";
    public static final String KEY_WITH_DEFAULT_4 =
        "value.with.default4";
    public static final String VALUE_FROM_CONFIG =
        "config.value";
    public static final String VALUE_FROM_DEFAULTS_1 =
        "defaults1.value";
    public static final String VALUE_FROM_DEFAULTS_2 =
        "defaults2.value";
    public static final String VALUE_FROM_DEFAULTS_11 =
        "defaults11.value";

    private String systemKey;
    private String rescuedConfiguration;


    public ConfigurationTest(String name) {
        super(name);
    }

    /**
     * Set the configuration system property to
     * load a special configuration composed for tests.
     */
    protected void setUp() throws Exception {
        super.setUp();
        systemKey = Configuration.getConfigurationSystemKey();
        // May be null when the property was never set; tearDown handles that case.
        rescuedConfiguration = System.getProperty(systemKey);
        System.setProperty(systemKey, "config-test.properties");
        // The singleton loaded its file during class initialisation, so it must be reloaded here.
        // refresh clears and reloads but keeps the current listenersEnabled flag.
        Configuration.instance().refresh();
    }

    /**
     * Reset the configuration system property so that
     * other tests that rely on configuration are not infested by
     * this test case.
     *
     */
    protected void tearDown() throws Exception {
        // System.setProperty rejects a null value, so an unset property is replaced by
        // DEFAULT_PATH, the same path Configuration falls back to.
        if (rescuedConfiguration != null) {
            System.setProperty(systemKey, rescuedConfiguration);
        }
        else {
            System.setProperty(systemKey, Configuration.DEFAULT_PATH);
        }
        Configuration.instance().refresh();
        super.tearDown();
    }

    /**
     * Test method for 'de.obnefen.common.config.Configuration.getProperty(String, String)'
     */
    public void testGetPropertyString() {

        Configuration config = Configuration.instance();

        assertNull(config.getProperty(KEY_NOT_EXISTING));
        assertEquals("default", config.getProperty(KEY_NOT_EXISTING, "default"));

        assertEquals(ORIGINAL_VALUE, config.getProperty(KEY_NOT_OVERRIDDEN));
        assertEquals(ORIGINAL_VALUE,
            config.getProperty(KEY_NOT_OVERRIDDEN, "default"));

        // The listener returns the NULL_OVERRIDE constant itself, which getProperty turns into
        // null, so the two-argument form falls back to its default.
        assertNull(config.getProperty(KEY_OVERRIDDEN_WITH_NULL));
        assertEquals("default",
            config.getProperty(KEY_OVERRIDDEN_WITH_NULL, "default"));

        assertEquals(OVERRIDDEN_VALUE, config.getProperty(KEY_OVERRIDDEN_WITH_VALUE));
        assertEquals(OVERRIDDEN_VALUE,
            config.getProperty(KEY_OVERRIDDEN_WITH_VALUE, "default"));
    }

    public void testDefaults() {
        Configuration config = Configuration.instance();

        // mergeDefaults only fills keys that are still unset, so the configuration file's value
        // beats any defaults file.
        assertEquals(VALUE_FROM_CONFIG,
            config.getProperty(KEY_WITH_DEFAULT_1));

        assertEquals(VALUE_FROM_DEFAULTS_1,
            config.getProperty(KEY_WITH_DEFAULT_2));

        assertEquals(VALUE_FROM_DEFAULTS_2,
            config.getProperty(KEY_WITH_DEFAULT_3));

        // Reached through recursive loadDefaults, which first merges a defaults file's own
        // defaults into it.
        assertEquals(VALUE_FROM_DEFAULTS_11,
            config.getProperty(KEY_WITH_DEFAULT_4));
    }

}
