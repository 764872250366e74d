package de.obnefen.common.config;

/**
 * Interface used by custom property query listeners.  See
 * <code>Configuration</code> for a description of the property
 * query chain.<br><br>
 *
 */
public interface PropertyQueryListener {

    /**
     * Listeners must return this very constant. A string read or built at runtime with the same
     * text is treated as an ordinary value, since Configuration compares by identity.
     */
    public static final String NULL_OVERRIDE = "de.obnefen.config.nullOverride";

    /**
     * Retrieves property values given an identifying key.  This
     * method will be called during {@link Configuration#getProperty(String)}
     * queries, and means that the key string must uniquely identify the
     * requested property.<br><br>
     *
     * <strong>Note:</strong>  If you need to override a property with
     * <b>null</b>, return the static {@link #NULL_OVERRIDE}.
     * <code>Configuration</code> compares the returned value with
     * <code>NULL_OVERRIDE</code> by identity, not with
     * <code>Object.equals()</code>.<br><br>
     *
     * @return The overridden property's value for the given key,
     * or <b>null</b> to indicate the lack of an overriding value,
     * or the static {@link #NULL_OVERRIDE}.
     */
    public String queryProperty(String key);
}
