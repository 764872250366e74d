package de.obnefen.ubitrans;

import java.util.Locale;

/**
 * A mock implementation for BundleProvider whose single entry changes on
 * each call.
 */
public class RefreshableBundleProviderMockup
    implements BundleProvider {
		
	/** Key of the single entry returned */
    public static final String REFRESH_COUNT_KEY = "refreshCountKey";
    
    /** Counts up at each call of getBundleEntries() */
    private int refreshCount = 0;
    
    /** 
     * Generates a single BundleEntry for the key REFRESH_COUNT_KEY,
     * with a value being updated at each call, independent of the
     * target locale. 
     */
	public BundleEntry[] getBundleEntries(String bundleKey, Locale l) {
		// Pre-increment, so the first call returns "1" and the next "2". The count is shared by
		// all bundle keys and locales on this instance.
		BundleEntry entry = 
			new BundleEntry(REFRESH_COUNT_KEY, String.valueOf(++refreshCount));
		
		return new BundleEntry[] { entry };
	}

}
