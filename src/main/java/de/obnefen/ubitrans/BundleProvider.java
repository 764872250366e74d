package de.obnefen.ubitrans;

import java.util.Locale;

/**
 * Bundle providers return, on request, the message entries of a bundle
 * as a set of names/values referring to the message translations for one
 * locale.
 *
 * <p>Common usage instructions:</p>
 *
 * <ol>
 *   <li>BundleProviders must have a constructor with no arguments</li>
 *   <li>Make sure each provider is threadsafe, since instances are used by
 *       more than one thread</li>
 *   <li>Do not store unnecessary resources about bundles, the provider will
 *       return BundleEntry arrays, that is complete sets of all bundles on
 *       request. Caching strategies should be controlled by
 *       TranslationBroker</li>
 * </ol>
 *
 * <p>BundleProviders which ignore <code>locale</code> and/or
 * <code>bundleName</code> should clarify usage in JavaDoc,
 * so clients can handle this appropriately when registering bundles.</p>
 *
 */
public interface BundleProvider {

	/**
	 * Accepts an exact bundle name/locale tuple and returns appropriate
	 * localized data.
	 * @param bundleName the bundle name.
	 * @param locale the locale.
	 * @return A list of key/value pairs of translation strings that match the
	 *   name/locale criteria.
 	 */
	public BundleEntry[] getBundleEntries(String bundleName, Locale locale);

}
