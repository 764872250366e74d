/*
 * Checks that a descriptor string is parsed into the expected provider class, bundle key, locales
 * and optional refresh interval. It also checks that toString() output parses back to an equal
 * descriptor and that the named provider class can be instantiated.
 */
package de.obnefen.ubitrans;

import java.util.Locale;

import junit.framework.Assert;

/**
 * Tests the functionality provided by {@link de.obnefen.ubitrans.BundleDescriptor}.
 */
public class TestBundleDescriptor extends UbitransTest {
    public static final String descriptorString;
    public static final String descriptorStringWithRefreshIntervall;
    
    static {
    	// Four comma-separated locales; parseLocale splits at underscores, so "en_US_Texas"
    	// becomes language en, country US, variant Texas.
    	descriptorString = 
            de.obnefen.ubitrans.providers.PropertiesBundleProvider.class.getName()
                + ";test-resources"
                + ";de,en,en_US_Texas,en_UK";
    	// The fourth semicolon field is parsed with Long.valueOf into the refresh interval.
    	descriptorStringWithRefreshIntervall =
    		descriptorString + ";" + "10000"; // 10 seconds refresh intervall 
    }

	public TestBundleDescriptor() {
		super();
	}

	public TestBundleDescriptor(String s) {
		super(s);
	}

	public void testLocales() throws Exception {
        BundleDescriptor bundleDescriptor = 
        							 new BundleDescriptor(descriptorString);
        checkLocales(bundleDescriptor);
        // Without a fourth field the interval is never assigned and stays null.
        Assert.assertNull(bundleDescriptor.getRefreshIntervall());
	}
    
    public void testRefreshIntervall() throws Exception {
    	BundleDescriptor bundleDescriptor =
    		new BundleDescriptor(descriptorStringWithRefreshIntervall);
    	Assert.assertNotNull(bundleDescriptor.getRefreshIntervall());
        Assert.assertEquals(10000, 
        			bundleDescriptor.getRefreshIntervall().intValue());
        checkLocales(bundleDescriptor);
    }
    
    private void checkLocales(BundleDescriptor bundleDescriptor) {
        Locale[] theEx = bundleDescriptor.getLocales();
        // One Locale for each of the four comma-separated entries.
        Assert.assertEquals(4, theEx.length);

        for (int i = 0; i < theEx.length; i++) {
            // Each parsed locale must be found again through containsLocale's equals comparison.
            Assert.assertTrue(bundleDescriptor.containsLocale(theEx[i]));
        }

        Assert.assertTrue(bundleDescriptor.containsLocale(new Locale("de", "")));
        Assert.assertTrue(bundleDescriptor.containsLocale(new Locale("en", "")));
        Assert.assertTrue(bundleDescriptor.containsLocale(new Locale("en", "UK")));
        Assert.assertTrue(bundleDescriptor.containsLocale(new Locale("en", "US", "Texas")));

        Assert.assertFalse(bundleDescriptor.containsLocale(new Locale("fr", "")));
        // Only en_US with variant Texas is declared, and Locale.equals compares the variant, so
        // plain en_US does not match.
        Assert.assertFalse(bundleDescriptor.containsLocale(new Locale("en", "US")));
        Assert.assertFalse(bundleDescriptor.containsLocale(new Locale("en", "US", "ALABAMA")));
    }

	/**
	 * This test covers getBundleKey, getProviderClass and getLocales.
	 */
	public void testToString() {
        BundleDescriptor d1 = new BundleDescriptor(descriptorString);
        // toString() joins locales with commas using Locale.toString, for example "en_US_Texas",
        // which parseLocale splits back into the same three parts.
        BundleDescriptor d2 = new BundleDescriptor(d1.toString());

        Locale[] xs1 = d1.getLocales();
        for (int i = 0; i < xs1.length; i++) {
            Assert.assertTrue(d2.containsLocale(xs1[i]));
        }

        xs1 = d2.getLocales();
        for (int i = 0; i < xs1.length; i++) {
            Assert.assertTrue(d1.containsLocale(xs1[i]));
        }

        Assert.assertEquals(d1.getProviderClass(), d2.getProviderClass());
        Assert.assertEquals(d1.getBundleKey(), d2.getBundleKey());
    }

    public void testProviderInstantiation() {
        BundleDescriptor d1 = new BundleDescriptor(descriptorString);
        // getProviderInstance throws BundleConfigurationException if the class cannot be built,
        // which would fail this test.
        BundleProvider provider = d1.getProviderInstance();
        Assert.assertNotNull(provider);
    }
}
