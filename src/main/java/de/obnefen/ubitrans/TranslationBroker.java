package de.obnefen.ubitrans;

import de.obnefen.common.config.Configuration;
import de.obnefen.common.i18n.MessageProviderBroker;
import de.obnefen.common.util.StringUtil;
import de.obnefen.common.util.SyncTimer;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The TranslationBroker offers access to all resource bundles.
 * The bundles are loaded according to the UBitrans configuration.
 */
public class TranslationBroker implements SyncTimer.Listener
{
    /**
     * Prefix for all configuration properties regarding
     * translation bundles.
     */
    public static final String CONFIG_PREFIX = "de.obnefen.ubitrans.bundles.";

    /**
     * Name of configuration option whether to register 
     * Ubitrans bundle provider. The value can be 'true' or 'false'.
     */
    public static final String MESSAGE_BROKER_CONFIG = "de.obnefen.ubitrans.registerMessageProviders";

    /**
     * Unique instance.
     */
    private static TranslationBroker instance = new TranslationBroker();

    /**
     * Log object.
     */
    private static Log log = LogFactory.getLog(TranslationBroker.class);

    /**
     * Map of bundle provider objects.
     * Keys are bundle aliases, values are BundleProviderEntry instances.
     */
    private Map providers = new HashMap();

    /**
     * Hit counter for providers map.
     */
    private int providerHits;

    /**
     * Failure counter for providers map.
     */
    private int providerFailures;

    /**
     * Map of available resource bundles.
     * Keys are BundleLocaleKey objects, values are Map instances,
     * serving the role of a ResourceBundle.
     */
    private Map bundles = new HashMap();

    /**
     * Hit counter for resource bundles map.
     */
    private int bundleHits;

    /**
     * Failure counter for resource bundles map.
     */
    private int bundleFailures;

    /**
     * Hit counter for translations in loaded resource bundles.
     */
    private int translationHits;

    /**
     * Failure counter for translations in loaded resource bundles.
     */
    private int translationFailures;

    /**
     * Map of fallback sequences.
     * Keys are BundleLocaleKey objects, values are Locale[] arrays.
     */
    private Map fallbackSequences = new HashMap();

    /**
     * Hit counter for fallback sequence map.
     */
    private int fallbackHits;

    /**
     * Failure counter for fallback sequence map.
     */
    private int fallbackFailures;

    /**
     * Set of translations for which no value was found.
     */
    private Set missingTerms = new HashSet();

    /**
     * Shared object for retrieving values from the bundles map.
     */
    private BundleLocaleKey lookupKey = new BundleLocaleKey("", null);

    /**
     * Shared object for retrieving values from the missingTerms set.
     */
    private TermKey termKey = new TermKey("", "");

    /**
     * Returns the unique instance.
     */
    public static TranslationBroker instance()
    {
        return instance;
    }

    /**
     * Parses a locale from a locale string.
     * @see de.obnefen.ubitrans.BundleDescriptor#parseLocale
     */
    public static Locale parseLocale(String localeString)
    {
        return BundleDescriptor.parseLocale(localeString);
    }

    /**
     * Creates a new TranslationBroker.
     */
    private TranslationBroker()
    {
        // log is assigned after instance in static initialization, so it is still null while this
        // constructor runs. Nothing reached from here may log.
        readConfiguration();
    }

    /**
     * Reinitialize the broker from the configuration.
     */
    public synchronized void refresh()
    {
        // Counters are cleared along with the caches, so the statistics describe only lookups made
        // after this call. Dropping the provider entries also drops their refresh timers.
        this.providers.clear();
        this.providerHits = 0;
        this.providerFailures = 0;
        this.bundles.clear();
        this.bundleHits = 0;
        this.bundleFailures = 0;
        this.translationHits = 0;
        this.translationFailures = 0;
        this.fallbackSequences.clear();
        this.fallbackHits = 0;
        this.fallbackFailures = 0;
        this.missingTerms.clear();
        readConfiguration();
    }

    /**
     * Reads the configuration
     * and inserts appropriate bundle descriptors.
     */
    protected synchronized void readConfiguration()
    {
        Configuration config = Configuration.instance();
        boolean registerMessageProviders = config.getBooleanProperty(
            MESSAGE_BROKER_CONFIG, false);
        // The names come back without the prefix, because the value is read under CONFIG_PREFIX +
        // alias. For example, "de.obnefen.ubitrans.bundles.foo" gives alias "foo".
        Enumeration aliases = config.propertyNames(CONFIG_PREFIX);
        while (aliases.hasMoreElements())
        {
            String alias = (String)aliases.nextElement();
            String descriptorString = config.getProperty(CONFIG_PREFIX + alias);
            BundleDescriptor descriptor = new BundleDescriptor(descriptorString);
            addBundle(alias, descriptor);
            if (registerMessageProviders)
            {
                MessageProviderBroker.getInstance().registerMessageProvider(
                    new UbitransMessageProvider(alias), alias);
            }
        }
    }

    /**
     * Adds a bundle descriptor for the bundle identified
     * by the given bundle alias.
     */
    protected synchronized void addBundle(String alias, BundleDescriptor descriptor)
    {
        // Cached maps, missing terms and fallback sequences built from a previous descriptor for
        // this alias must go before the new entry replaces it. Otherwise stale content would still
        // be served.
        invalidateBundle(alias);
        invalidateFallbackSequences(alias);
        providers.put(alias, new BundleProviderEntry(this, alias, descriptor));
    }

    /**
     * Invalidates a bundle identified by the given bundle alias.
     * The next lookup for this bundle will trigger a refresh 
     * of the bundle content. This method should only be used 
     * rarely, for instance when a bundle is changed at runtime.
     */
    public synchronized void invalidateBundle(String alias)
    {
        // Removal uses the iterator so the maps can be changed while they are walked. Fallback
        // sequences stay, since they depend only on the descriptor's locales.
        Iterator it = bundles.keySet().iterator();
        while (it.hasNext())
        {
            BundleLocaleKey key = (BundleLocaleKey)it.next();
            if (key.bundleAlias.equals(alias))
            {
                it.remove();
            }
        }
        it = missingTerms.iterator();
        while (it.hasNext())
        {
            TermKey key = (TermKey)it.next();
            if (key.bundleAlias.equals(alias))
            {
                it.remove();
            }
        }
    }

    /**
     * Returns the bundle alias of the bundle with the given
     * bundle key. If the bundle key is unknown, null is
     * returned.  
     */
    public synchronized String getBundleAlias(String bundleKey)
    {
        // This is a linear scan. If several aliases share a bundle key, which one is returned
        // depends on HashMap order. bundleKey must not be null.
        Iterator it = providers.values().iterator();
        while (it.hasNext())
        {
            BundleProviderEntry provider = (BundleProviderEntry)it.next();
            if (bundleKey.equals(provider.descriptor.getBundleKey()))
            {
                return provider.bundleAlias;
            }
        }
        return null;
    }

    /**
     * Invalidates all fallback sequences for the bundle
     * identified by the given bundle alias.
     * The next lookup for those fallback sequences will
     * trigger a recalculation of the sequence.
     */
    protected synchronized void invalidateFallbackSequences(String bundleAlias)
    {
        Iterator it = fallbackSequences.keySet().iterator();
        while (it.hasNext())
        {
            BundleLocaleKey key = (BundleLocaleKey)it.next();
            if (key.bundleAlias.equals(bundleAlias))
            {
                it.remove();
            }
        }
    }

    /**
     * Checks whether the bundle identified by the given bundle alias
     * contains a translation for the given locale and key.
     * @return true if there is a translation (any translation),
     *         false otherwise
     */
    public synchronized boolean hasTranslation(String bundleAlias, String key, Locale locale)
    {
        // bundleAlias must not be null here, because the bundles map key hashes it.
        Map translations = lookupTranslationMap(bundleAlias, locale);
        TranslationEntry entry = (TranslationEntry)translations.get(key);
        // entries taken over from the default bundle have a null locale
        if (entry != null && (entry.getLocale() == null ? locale == null :
            entry.getLocale().equals(locale)))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Looks up a plain text translation.
     */
    public String lookupTranslation(String bundleAlias, String key, Locale locale)
    {
        TranslationEntry translation = lookupTranslationEntry(bundleAlias, key, locale);
        return translation == null ? null : translation.getPlainText();
    }

    /**
     * Looks up a MessageFormat object for a given key.
     */
    public MessageFormat lookupFormat(String bundleAlias,
                                      String key,
                                      Locale locale)
    {
        TranslationEntry translation = lookupTranslationEntry(bundleAlias, key, locale);
        return translation == null ? null : translation.getMessageFormat();
    }

    /**
     * Looks up a translation, but returns the internal translation entry 
     * object rather than the plain text string.
     */
    protected synchronized TranslationEntry lookupTranslationEntry (String bundleAlias,
            String key, Locale locale)
    {
        if (key == null || bundleAlias == null)
        {
            return null;
        }

        // Only a direct miss consults the missing-term set, so known terms pay no extra check.
        Map translations = lookupTranslationMap(bundleAlias, locale);
        TranslationEntry translation = (TranslationEntry)translations.get(key);
        if (translation != null)
        {
            translationHits ++;
            return translation;
        }
        // A term already found missing skips the fallback walk and the warning, and is not counted
        // again as a translation failure.
        if (isMissingTerm(bundleAlias, key))
        {
            // already looked for this one
            return null;
        }
        translationFailures ++;
        // not found, use a fallback
        Locale[] fallbacks = lookupFallbackSequence(bundleAlias, locale);
        // The loop stops at the first fallback locale whose map has the key. If the requested
        // locale is one of the available ones, it comes first and is queried again without harm.
        for (int i = 0; translation == null && i < fallbacks.length; i ++)
        {
            Map fallBackTranslations = lookupTranslationMap(bundleAlias, fallbacks[i]);
            translation = (TranslationEntry)fallBackTranslations.get(key);
            if (log.isDebugEnabled() && translation != null)
            {
                log.debug("Using locale " + fallbacks[i] + " instead of " + locale + " to translate " + key);
            }
        }
        if (translation != null)
        {
            // found in a fallback bundle - use this
            // as the new default translation
            translations.put(key, translation);
            return translation;
        }
        // not found at all   
        if (log.isWarnEnabled())
        {
            log.warn("No translation for key " + key + " in bundle " + bundleAlias);
        }
        // A new key is stored, because the shared termKey is overwritten on every check.
        missingTerms.add(new TermKey(bundleAlias, key));
        return null;
    }

    /**
     * Checks whether there is a translation for the given key
     * that could not be found previously.
     */
    private boolean isMissingTerm(String bundleAlias, String key)
    {
        // termKey is one shared, mutable instance. Its own lock keeps concurrent checks from
        // overwriting each other's fields.
        synchronized (termKey)
        {
            termKey.bundleAlias = bundleAlias;
            termKey.key = key;
            return missingTerms.contains(termKey);
        }
    }

    /**
     * Creates a fallback sequence for the given requested locale and
     * the given array of available locales.
     */
    protected Locale[] buildFallbackSequence (Locale requestedLocale,
            Locale[] availableLocales)
    {
        // The result is always one longer than availableLocales and holds exactly one null, the
        // default bundle. A null requestedLocale, the default bundle itself, ranks like a locale
        // with no language, country or variant.
        if (requestedLocale == null)
        {
            requestedLocale = new Locale("");
        }
        Locale[] sequence = new Locale[availableLocales.length + 1];
        // Erster Eintrag immer null, damit Properties-Bundle verwendet
        // wird, wenn es nichts besseres gibt.
        sequence[0] = null;
        for (int i = 1; i < sequence.length; i ++)
        {
            sequence[i] = availableLocales[i - 1];
        }
        int done = 0;
        // Ranking, each step filling the next free slot: exact match; same language and country
        // with empty variant; same language, no country, same variant; language only. These four
        // take at most one locale each. After them come all with the same language and country,
        // all with the same language, all with the same country, all English, then the null
        // default. Other locales stay in the order the swaps left them. For example, de_CH with
        // [it_IT, de] gives [de, null, it_IT].
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null && candidate.equals(requestedLocale))
            {
                // done marks the boundary of the placed prefix. Later steps search only behind it.
                swap(sequence, i, done ++);
                break;
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, requestedLocale.getLanguage(),
                             requestedLocale.getCountry(), ""))
            {
                swap(sequence, i, done ++);
                break;
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, requestedLocale.getLanguage(), "",
                             requestedLocale.getVariant()))
            {
                swap(sequence, i, done ++);
                break;
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, requestedLocale.getLanguage(), "", ""))
            {
                swap(sequence, i, done ++);
                break;
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, requestedLocale.getLanguage(),
                             requestedLocale.getCountry(), null))
            {
                swap(sequence, i, done ++);
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, requestedLocale.getLanguage(), null, null))
            {
                swap(sequence, i, done ++);
            }
        }
        // Without this guard, an empty requested country would pull in every locale that also has
        // no country.
        if (!StringUtil.nullOrEmpty(requestedLocale.getCountry()))
        {
            for (int i = done; i < sequence.length; i ++)
            {
                Locale candidate = sequence[i];
                if (candidate != null &&
                    partialMatch(candidate, null, requestedLocale.getCountry(), null))
                {
                    swap(sequence, i, done ++);
                }
            }
        }
        // English locales rank ahead of the null default bundle.
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate != null &&
                partialMatch(candidate, "en", null, null))
            {
                swap(sequence, i, done ++);
            }
        }
        for (int i = done; i < sequence.length; i ++)
        {
            Locale candidate = sequence[i];
            if (candidate == null)
            {
                // null wird an die erste noch nicht belegte Position gebracht
                swap(sequence, i, done ++);
                break;
            }
        }
        return sequence;
    }

    /**
     * Tauscht die Sprachen an den Positionen i und j im Array array.
     */
    private void swap (Locale[] array, int i, int j)
    {
        if (i != j)
        {
            Locale temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Checks whether the locale is a partial match for the parts
     * of the locale given by a locale's language, country, and variant.
     * The method exploits the fact that if one does not want to check
     * a part of a locale, the corresponding String argument can be set
     * to null, and that StringUtil.equalOrBothNullOrEmpty can be used
     * to compare strings that are null to check similarly as empty Strings.
     */
    private boolean partialMatch(Locale locale,
                                 String language,
                                 String country,
                                 String variant)
    {
        // A null argument skips that part. An empty string requires the locale's part to be empty.
        if (language != null &&
            !StringUtil.equalOrBothNullOrEmpty(language, locale.getLanguage()))
        {
            return false;
        }
        if (country != null &&
            !StringUtil.equalOrBothNullOrEmpty(country, locale.getCountry()))
        {
            return false;
        }
        if (variant != null &&
            !StringUtil.equalOrBothNullOrEmpty(variant, locale.getVariant()))
        {
            return false;
        }
        return true;
    }

    /**
     * Looks up a translation for the given parameters in the bundles map.
     * If the bundle has not been loaded, the appropriate resource bundle
     * will be read from the bundle descriptor and transformed into a Map
     * containing TranslationEntry objects.
     */
    private Map lookupTranslationMap(String bundleAlias,
                                     Locale locale)
    {
        // lookupKey is one shared, mutable instance. Its own lock keeps concurrent lookups from
        // overwriting its fields between setting and reading them.
        synchronized (lookupKey)
        {
            BundleProviderEntry providerEntry = (BundleProviderEntry)providers.get(bundleAlias);
            if (providerEntry != null && providerEntry.refreshTimer != null)
            {
                try
                {
                    // The timer is notified on every lookup, cache hits included. If it fires,
                    // onTimer drops this alias's maps before the get below, so this lookup reloads
                    // them.
                    providerEntry.refreshTimer.notifyListener(bundleAlias);
                }
                catch (SyncTimer.ListenerException e)
                {
                    log.error("Error while refreshing bundle" + bundleAlias, e.getWrappedException());
                }
            }
            lookupKey.bundleAlias = bundleAlias;
            lookupKey.locale = locale;
            Map translations = (Map)bundles.get(lookupKey);
            if (translations != null)
            {
                // found
                bundleHits ++;
            }
            else
            {
                // not found, create new 
                bundleFailures ++;
                BundleDescriptor descriptor = providerEntry == null ? null :
                    providerEntry.descriptor;
                // A null locale means the default bundle and is loaded whenever a descriptor
                // exists. An unknown alias or an unsupported locale caches an empty map, so each
                // (alias, locale) pair counts only one bundle failure.
                if (descriptor != null &&
                    (locale == null || descriptor.containsLocale(locale)))
                {
                    // bundle found; read its contents into translations map
                    if (providerEntry.provider != null)
                    {
                        providerHits ++;
                    }
                    else
                    {
                        // provider needs to be loaded
                        providerFailures ++;
                        // The provider is created lazily, once per entry, and reused for every
                        // locale of the bundle.
                        providerEntry.provider = getProviderInstance(descriptor);
                    }
                    BundleEntry[] entries = providerEntry.provider.
                        getBundleEntries(descriptor.getBundleKey(), locale);
                    // Twice the entry count keeps the map under the default load factor of 0.75,
                    // so filling it never rehashes.
                    translations = new HashMap(2 * entries.length);
                    for (int i = 0; i < entries.length; i ++)
                    {
                        translations.put(entries[i].getKey(), new
                            TranslationEntry(entries[i].getTranslation(), locale));
                    }
                }
                else
                {
                    // not found
                    translations = new HashMap();
                }
                // A clone is stored, because lookupKey itself is overwritten on the next call.
                // Storing it directly would corrupt the map's keys.
                bundles.put(lookupKey.clone(), translations);
            }
            return translations;
        }
    }
    
    private BundleProvider getProviderInstance(BundleDescriptor descriptor)
    {
    	return descriptor.getProviderInstance();
    }

    /**
     * Lookups up the fallback sequence for the given parameter 
     * in the map of fallback sequences. If no sequence is found, 
     * a new sequence will be created now.
     */
    private Locale[] lookupFallbackSequence(String bundleAlias,
                                            Locale locale)
    {
        synchronized (lookupKey)
        {
            lookupKey.bundleAlias = bundleAlias;
            lookupKey.locale = locale;
            Locale[] sequence = (Locale[])fallbackSequences.get(lookupKey);
            if (sequence != null)
            {
                // found
                fallbackHits ++;
            }
            else
            {
                // not found, create new 
                fallbackFailures ++;
                BundleProviderEntry providerEntry = (BundleProviderEntry)providers.get
                    (bundleAlias);
                // An unknown alias gets the sequence [null]. Sequences are cached until addBundle
                // or refresh replaces the alias, and timer refreshes keep them.
                if (providerEntry != null)
                {
                    BundleDescriptor descriptor = providerEntry.descriptor;
                    sequence = buildFallbackSequence(locale, descriptor.getLocales());
                }
                else
                {
                    sequence = buildFallbackSequence(locale, new Locale[0]);
                }
                fallbackSequences.put(lookupKey.clone(), sequence);
            }
            return sequence;
        }
    }

    /**
     * Invalidates the specified bundle.
     */
    public void onTimer(Object data) throws SyncTimer.ListenerException
    {
        // The data is the bundle alias passed by lookupTranslationMap. Only bundle maps and
        // missing terms are dropped, not fallback sequences.
        invalidateBundle(data.toString());
    }

    /**
     * Internal class for storing the content of a resource bundle.
     */
    private static class TranslationEntry
    {
        /**
         * Locale of this translation entry.
         */
        private Locale locale;

        /**
         * Plain text form of this translation entry.
         */
        private String plainText;

        /**
         * MessageFormat form of this translation entry.
         * This form will only be created if it is actually needed.
         */
        private MessageFormat format;

        public TranslationEntry(String text, Locale locale)
        {
            this.plainText = text;
            this.format = null;
            this.locale = locale;
        }

        public Locale getLocale()
        {
            return locale;
        }

        public String getPlainText()
        {
            return plainText;
        }

        public MessageFormat getMessageFormat()
        {
            // The MessageFormat is created on first use and cached, so every caller gets the same
            // instance.
            if (format == null)
            {
                String formatString = plainText;
                // Every apostrophe is doubled so it appears literally instead of opening a quoted
                // section. For example, "don't {0}" becomes "don''t {0}". As a result,
                // translations cannot quote braces.
                if (formatString.indexOf('\'') >= 0)
                {
                    // String must be escaped
                    int n = formatString.length();
                    // Eight spare characters leave room for a few doubled quotes before the buffer
                    // grows.
                    StringBuffer s = new StringBuffer(n + 8);
                    for (int i = 0; i < n; i++)
                    {
                        char ch = formatString.charAt(i);
                        s.append(ch);
                        if (ch == '\'')
                        {
                            s.append('\'');
                        }
                    }
                    formatString = s.toString();
                }
                // This constructor uses the JVM default locale, not the entry's locale, for any
                // number or date subformats.
                format = new MessageFormat(formatString);
            }
            return format;
        }
    }

    /**
     * Entry object for the providers map.
     */
    private static class BundleProviderEntry
    {
        /**
         * Alias for the bundle.
         */
        public String bundleAlias;

        /**
         * The bundle's descriptor.
         */
        public BundleDescriptor descriptor;

        /**
         * Bundle provider instance.
         * Will be created on demand when needed.
         */
        public BundleProvider provider;

        /**
         * Timer for refreshing the bundle.
         */
        public SyncTimer refreshTimer;

        public BundleProviderEntry(TranslationBroker broker, String alias, BundleDescriptor descriptor)
        {
            this.bundleAlias = alias;
            this.descriptor = descriptor;
            this.provider = null;
            // A timer exists only when the descriptor sets a refresh interval. The broker is its
            // listener, so a firing invalidates the bundle.
            this.refreshTimer = descriptor.getRefreshIntervall() == null ? 
            	null : new SyncTimer(broker, 
                    descriptor.getRefreshIntervall().longValue(), true, false);
        }
    }

    /**
     * Key class for use with the bundles and the fallbackSequences map.
     * The key is given by the pair (alias, locale). 
     */
    private static class BundleLocaleKey implements Cloneable
    {
        public String bundleAlias;
        public Locale locale;

        public BundleLocaleKey(String bundleAlias, Locale locale)
        {
            this.bundleAlias = bundleAlias;
            this.locale = locale;
        }

        /**
         * Equality test.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof BundleLocaleKey)
            {
                BundleLocaleKey other = (BundleLocaleKey)obj;
                // bundleAlias must not be null. Two null locales are equal, and a null locale
                // hashes to 0, which keeps hashCode consistent with equals.
                return bundleAlias.equals(other.bundleAlias) &&
                    (locale != null && locale.equals(other.locale) ||
                    locale == null && other.locale == null);
            }
            else
            {
                return false;
            }
        }

        public int hashCode()
        {
            return bundleAlias.hashCode() + (locale == null ? 0 : 31 * locale.hashCode());
        }

        /**
         * Creates a clone of this key object.
         */
        public Object clone()
        {
            return new BundleLocaleKey(bundleAlias, locale);
        }
    }

    /**
     * Key class for use with the missingTerms set.
     * The key is given by the pair (alias, key). 
     */
    private static class TermKey implements Cloneable
    {
        public String bundleAlias;
        public String key;

        public TermKey(String bundleAlias, String key)
        {
            this.bundleAlias = bundleAlias;
            this.key = key;
        }

        /**
         * Equality test.
         */
        public boolean equals(Object obj)
        {
            if (obj instanceof TermKey)
            {
                TermKey other = (TermKey)obj;
                // Both fields must be non-null, since equals and hashCode dereference them.
                return bundleAlias.equals(other.bundleAlias) &&
                    key.equals(other.key);
            }
            else
            {
                return false;
            }
        }

        public int hashCode()
        {
            return bundleAlias.hashCode() + 31 * key.hashCode();
        }

        /**
         * Creates a clone of this key object.
         */
        public Object clone()
        {
            return new TermKey(bundleAlias, key);
        }
    }

    /**
     * These counters are cleared only by refresh().
     */
    public int getBundleFailures()
    {
        return bundleFailures;
    }

    public int getBundleHits()
    {
        return bundleHits;
    }

    public int getFallbackFailures()
    {
        return fallbackFailures;
    }

    public int getFallbackHits()
    {
        return fallbackHits;
    }

    public int getProviderFailures()
    {
        return providerFailures;
    }

    public int getProviderHits()
    {
        return providerHits;
    }

    public int getTranslationFailures()
    {
        return translationFailures;
    }
    public int getTranslationHits()
    {
        return translationHits;
    }
}
