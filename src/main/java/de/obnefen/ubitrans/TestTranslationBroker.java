/*
 * Exercises the singleton TranslationBroker: lookups from the properties-test bundle for German
 * and UK locales, with exact cache hit and miss counters; null results for an unknown bundle or
 * key; the ordering produced by buildFallbackSequence; and reloading of a bundle driven by its
 * refresh timer. All tests share one broker instance, so cached maps and counters carry over
 * between them, and the tests that depend on fresh state call refresh() first.
 */
package de.obnefen.ubitrans;

import java.util.Locale;

import junit.framework.Assert;

/**
 * Test class for TranslationBroker.
 */
public class TestTranslationBroker extends UbitransTest
{
    /**
     * Bundle key for bundle that is periodically refreshed.
     */
    public static final String REFRESH_BUNDLE = "refresh-test";

    /**
     * Creates a new test for the TranslationBroker class.
     */
    public TestTranslationBroker (String name)
    {
        super(name);
    }

    /**
     * Tests loading and looking up of translations
     * from property files.
     */
    public void testPropertyResourceBundle()
    {
        TranslationBroker broker = TranslationBroker.instance();
        // refresh clears every cache and zeroes the counters, so the counts asserted below start
        // from zero whichever tests ran earlier on the shared instance.
        broker.refresh();
        // The first German lookup loads the provider and the German map once, giving one provider
        // failure and one bundle failure. The second key hits the cached map, so there are no
        // translation or fallback misses.
        testPropertyResourceLookup("1", broker, Locale.GERMAN, "_de", 1, 1, 0, 0);
        // The UK map lacks both keys, so each one counts a translation failure and is found
        // through the fallback sequence. That sequence is built once (one fallback failure), and
        // the provider is reused. Bundle failures are not predicted here; they are read back
        // afterwards.
        testPropertyResourceLookup("2", broker, Locale.UK, "_default", 1, -1, 2, 1);
        int bf = broker.getBundleFailures();
        // The repeat lookups must add no misses: the German map is cached, and the UK map now
        // holds the entries copied from the fallback, so every counter stays where call 2 left it.
        testPropertyResourceLookup("3", broker, Locale.GERMAN, "_de", 1, bf, 2, 1);
        testPropertyResourceLookup("4", broker, Locale.UK, "_default", 1, bf, 2, 1);
    }

    /**
     * Tests loading and looking up of translations
     * from property files.
     */
    private void testPropertyResourceLookup(String callId, TranslationBroker broker,
        Locale locale, String suffix, int expectedProviderFailures,
        int expectedBundleFailures, int expectedTranslationFailures,
        int expectedFallbackFailures)
    {
        String test1 = broker.lookupTranslation("properties-test", "test1", locale);
        Assert.assertNotNull(callId, test1);
        Assert.assertEquals(callId, "test1" + suffix, test1);
        String test2 = broker.lookupTranslation("properties-test", "test2", locale);
        Assert.assertNotNull(callId, test2);
        Assert.assertEquals(callId, "test2" + suffix, test2);
        // A negative expectation skips the check for that counter.
        if (expectedProviderFailures >= 0)
        {
            Assert.assertEquals(callId, expectedProviderFailures, broker.getProviderFailures());
        }
        if (expectedBundleFailures >= 0)
        {
            Assert.assertEquals(callId, expectedBundleFailures, broker.getBundleFailures());
        }
        if (expectedTranslationFailures >= 0)
        {
            Assert.assertEquals(callId, expectedTranslationFailures, broker.getTranslationFailures());
        }
        if (expectedFallbackFailures >= 0)
        {
            Assert.assertEquals(callId, expectedFallbackFailures, broker.getFallbackFailures());
        }
    }

    /**
     * Tests looking up translations for a bundle that does not exist.
     */
    public void testInvalidBundle()
    {
        TranslationBroker broker = TranslationBroker.instance();
        // An unknown alias gets an empty map and a fallback sequence holding only null, whose map
        // is also empty, so the lookup yields null.
        Assert.assertNull(broker.
            lookupTranslation("idontexist", "idontexisteither", Locale.GERMAN));
        // So does a key missing from every bundle, looked up in the default bundle (no locale).
        Assert.assertNull(broker.
            lookupTranslation("properties-test", "idontexisteither", null));
    }

    /**
     * Tests building fallback sequences.
     */
    public void testBuildFallbackSequence()
    {
        TranslationBroker broker = TranslationBroker.instance();
        Locale testLocale = new Locale("de", "CH");
        // With no available locales, the result holds only the null entry for the default bundle.
        Locale[] sequence = broker.
            buildFallbackSequence(testLocale, new Locale[0]);
        Assert.assertNotNull(sequence);
        Assert.assertEquals(1, sequence.length);
        Assert.assertNull(sequence[0]);
        // The input becomes [null, de_CH]; the exact match is swapped to the front, and null takes
        // the next free slot.
        sequence = broker.
            buildFallbackSequence(testLocale, new Locale[] {testLocale});
        Assert.assertNotNull(sequence);
        Assert.assertEquals(2, sequence.length);
        Assert.assertEquals(testLocale, sequence[0]);
        Assert.assertNull(sequence[1]);
        // The input is [null, it_IT, de]. de matches on language with empty country and variant
        // and moves to index 0. No pass ranks it_IT, so null is moved ahead of it and it ends
        // last.
        sequence = broker.
            buildFallbackSequence(testLocale,
                                  new Locale[] {Locale.ITALY, Locale.GERMAN});
        Assert.assertNotNull(sequence);
        Assert.assertEquals(3, sequence.length);
        Assert.assertEquals(Locale.GERMAN, sequence[0]);
        Assert.assertNull(sequence[1]);
        Assert.assertEquals(Locale.ITALY, sequence[2]);
        // de_DE matches only in the pass that checks language and ignores country and variant.
        sequence = broker.
            buildFallbackSequence(testLocale,
                                  new Locale[] {Locale.ITALY, Locale.GERMANY});
        Assert.assertNotNull(sequence);
        Assert.assertEquals(3, sequence.length);
        Assert.assertEquals(Locale.GERMANY, sequence[0]);
        Assert.assertNull(sequence[1]);
        Assert.assertEquals(Locale.ITALY, sequence[2]);
        // No language matches, so the pass that prefers "en" puts en_US first.
        sequence = broker.
            buildFallbackSequence(testLocale,
                                  new Locale[] {Locale.ITALY, Locale.US});
        Assert.assertNotNull(sequence);
        Assert.assertEquals(3, sequence.length);
        Assert.assertEquals(Locale.US, sequence[0]);
        Assert.assertNull(sequence[1]);
        Assert.assertEquals(Locale.ITALY, sequence[2]);
        // fr_CH is ranked first only by the pass that matches country CH, and that pass runs
        // because the requested country is non-empty.
        sequence = broker.
            buildFallbackSequence(testLocale,
                                  new Locale[]
                                      {Locale.ITALY, new Locale("fr", "CH")});
        Assert.assertNotNull(sequence);
        Assert.assertEquals(3, sequence.length);
        Assert.assertEquals("fr", sequence[0].getLanguage());
        Assert.assertNull(sequence[1]);
        Assert.assertEquals(Locale.ITALY, sequence[2]);
    }

    /**
     * Tests refreshing a bundle periodically.
     */
    public void testBundleRefresh() throws Exception
    {
        TranslationBroker broker = TranslationBroker.instance();
        broker.refresh();
        // The first lookup loads the bundle, and the second finds the cached map, so both see the
        // same count.
        String count1 = broker.lookupTranslation(
            TestTranslationBroker.REFRESH_BUNDLE, "refreshCountKey", Locale.GERMAN);
        // Lookup for same bundle should reuse old, refreshed bundle
        String count2 = broker.lookupTranslation(
            TestTranslationBroker.REFRESH_BUNDLE, "refreshCountKey", Locale.GERMAN);
        // Wait for refresh timer to refresh bundle
        Thread.sleep(750);
        // Each lookup notifies the bundle's refresh timer, if it has one, before reading the map.
        // This test relies on onTimer having invalidated the bundle during the sleep, so this
        // lookup reloads it and expects a count one higher.
        String count3 = broker.lookupTranslation(
            TestTranslationBroker.REFRESH_BUNDLE, "refreshCountKey", Locale.GERMAN);
        Assert.assertNotNull(count1);
        Assert.assertNotNull(count2);
        Assert.assertNotNull(count3);
        Assert.assertEquals(Integer.parseInt(count1), Integer.parseInt(count2));
        Assert.assertEquals(Integer.parseInt(count1) + 1, Integer.parseInt(count3));
    }
}
