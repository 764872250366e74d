/*
 * Overrides two test keys. For one it returns the NULL_OVERRIDE constant itself, so
 * Configuration's identity check yields null; for the other it returns a fixed value.
 */
package de.obnefen.common.config;

/**
 * PropertyQueryListener that overrides some test values.
 *
 */

public class PropertyQueryTestListener
    implements PropertyQueryListener {

    public PropertyQueryTestListener() {
        super();
    }

    public String queryProperty(String key) {
        if (ConfigurationTest.KEY_OVERRIDDEN_WITH_NULL.equals(key)) {
            return NULL_OVERRIDE;
        } else if (ConfigurationTest.KEY_OVERRIDDEN_WITH_VALUE.equals(key)) {
            return ConfigurationTest.OVERRIDDEN_VALUE;
        }

        // Null lets Configuration fall through to the file properties.
        return null;
    }
}
