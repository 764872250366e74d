package de.obnefen.ubitrans;

import de.obnefen.common.util.AbstractFactoryConfigurationException;
import de.obnefen.common.util.AbstractFactoryHelper;

import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Contains the name, class name of the provider and locale information about
 * a bundle.
 * <p>Appropriate String representations of this information will be like this:</p>
 * <pre>
 * 		de.obnefen.ubitrans.providers.PropertiesBundleProvider;globalmessages;de_DE_EURO
 * 		de.obnefen.ubitrans.providers.PropertiesBundleProvider;exampleModule;en,fr;10000
 * </pre>
 * <p>The String representation is defined by the class name of the
 * {@link de.obnefen.ubitrans.BundleProvider} implementation, the name of the bundle,
 * the locales as representations of {@link java.util.Locale Locale}
 * objects and an optional refresh intervall, separated by semicolons.
 * The class name and the bundle name will
 * not be checked at this point, and the mix of languages, countries and
 * variants is arbitrary.</p>
 */
public class BundleDescriptor {
	private static Log log = LogFactory
			.getLog(BundleDescriptor.class);

	private String providerClass;
	private String bundleKey;
	private Locale[] locales;
	/**
	 * Null unless given. toString then leaves out the fourth field.
	 */
	private Long refreshIntervall;
	
	
	/**
	 * Creates a new instance.
	 * @param providerClass the class name of the bundle provider.
	 * @param bundleKey the name of the bundle characterizing it on its
	 *   entirety.
	 * @param locales a list of locales.
	 */
	public BundleDescriptor(String providerClass, String bundleKey, Locale[] locales) {
		this.providerClass = providerClass;
		this.bundleKey = bundleKey;
		this.locales = locales;
	}

	/**
	 * Creates a new instance with support for time-based refresh of bundle.
	 * @param providerClass the class name of the bundle provider.
	 * @param bundleKey the name of the bundle characterizing it on its
	 *   entirety.
	 * @param locales a list of locales.
	 * @param refreshIntervall intervall in milliseconds in which to poll
	 *   for changes in bundle.
	 */
	public BundleDescriptor(String providerClass, String bundleKey, Locale[] locales, Long refreshIntervall) {
		this.providerClass = providerClass;
		this.bundleKey = bundleKey;
		this.locales = locales;
		this.refreshIntervall = refreshIntervall;
	}

	/**
	 * Creates a new instance from a String representation as specified above.
	 * @param descriptorString A String representation of this Bundle.
	 * @throws BundleConfigurationException if <code>descriptorString</code>
	 *   does not match the format mentioned above.
	 */
	public BundleDescriptor(String descriptorString) {
		// StringTokenizer merges consecutive semicolons, so an empty field cannot be used to reach
		// a later one. "P;key;;10000" reads "10000" as the locale list.
		StringTokenizer xtok = new StringTokenizer(descriptorString, ";");
		int count = xtok.countTokens();
		// Provider class and bundle key are required. Fields after the fourth are ignored.
		if (count < 2) {
			throw new BundleConfigurationException(descriptorString);
		}

		// provider class name and base name of bundle
		providerClass = xtok.nextToken();
		bundleKey = xtok.nextToken();

		// locale information
		if (xtok.hasMoreTokens()) {
			StringTokenizer ytok = new StringTokenizer(xtok.nextToken(), ",");
			locales = new Locale[ytok.countTokens()];
			for (int i = 0; i < locales.length; i++) {
				locales[i] = parseLocale(ytok.nextToken());
			}
		} else {
			// Without a locale field the array is empty, and containsLocale returns false for
			// every locale.
			locales = new Locale[0];
		}

		// refresh intervall information
		if (xtok.hasMoreElements()) {
			try {
				// Milliseconds, e.g. "10000" is 10 seconds. A non-numeric field becomes a
				// BundleConfigurationException.
				refreshIntervall = Long.valueOf(xtok.nextToken());
			} catch (NumberFormatException e) {
				throw new BundleConfigurationException(descriptorString);
			}
		}
	}

	/**
	 * Checks, if this instance describes the bundle for a given locale.
	 * @param l the locale in question.
	 * @return <code>true</code> if a bundle has been declared for this locale,
	 *   <code>false</code> otherwise.
	 */
	public boolean containsLocale(Locale l) {
		// Locale.equals compares language, country and variant. So en_US does not match a declared
		// en_US_Texas, and there is no fallback.
		for (int i = 0; i < locales.length; i++) {
			if (locales[i].equals(l)) {
				return(true);
			}
		}
		return(false);
	}
    
    /**
     * Creates an instance of the configured provider class.
     * @throws BundleConfigurationException if the provider cannot be created.
     */
    public BundleProvider getProviderInstance() {
        try {
			return (BundleProvider) AbstractFactoryHelper.buildFactory(
					providerClass, BundleProvider.class);
        } catch (AbstractFactoryConfigurationException e) {
            // Logs the root cause but rethrows with only the message.
            log.error(e.getMessage(), e.getRootCauseOrThis());
            throw new BundleConfigurationException(e.getMessage());
        }
    }

    
    /**
	 * A minor helper method that creates a Locale object from a String.
	 * @param locString String representation of a Locale.
	 * @return the corresponding Locale object.
	 * @see Locale
	 */
	protected static Locale parseLocale(String locString) {
		int iLocUnder1;
		int iLocUnder2;

		// Null input yields a null Locale.
		if (locString == null) {
			return(null);
		}
		// "en_US_Texas" has underscores at 2 and 5, giving Locale("en", "US", "Texas"). "en_UK"
		// gives ("en", "UK") and "de" gives ("de", ""). With no underscore, iLocUnder2 is computed
		// but not used.
		iLocUnder1 = locString.indexOf('_');
		iLocUnder2 = locString.indexOf('_', iLocUnder1+1);

		if (iLocUnder1 < 0) {
			return(new Locale(locString, ""));
		} else if (iLocUnder2 < 0) {
			return(new Locale(locString.substring(0, iLocUnder1),
							  locString.substring(iLocUnder1+1)));
		} else {
			return(new Locale(locString.substring(0, iLocUnder1),
							  locString.substring(iLocUnder1+1, iLocUnder2),
							  locString.substring(iLocUnder2+1)));
		}
	}

	/**
	 * Returns bundlekey.
	 * @return String
	 */
	public String getBundleKey() {
		return bundleKey;
	}

	/**
	 * Returns locales.
	 * @return Locale[]
	 */
	public Locale[] getLocales() {
		// Returns the internal array, so changes made by callers alter this descriptor.
		return locales;
	}

	/**
	 * Returns providerClass.
	 * @return String
	 */
	public String getProviderClass() {
		return providerClass;
	}

	/**
	 * Returns refreshIntervall.
	 * @return Long
	 */
	public Long getRefreshIntervall() {
		return refreshIntervall;
	}

	/**
	 * Returns a String representation of this object as per the definition
	 * above.
	 * @return The String representation of this BundleDescriptor.
	 */
	public String toString() {
		// With at least one locale, the output parses back through the String constructor, e.g.
		// "P;key;de,en_US_Texas;10000". Locale.toString joins the parts with underscores.
		StringBuffer s = new StringBuffer();

		s.append(providerClass).append(';');
		s.append(bundleKey).append(';');
		for (int i = 0; i < locales.length; i++) {
			if (i > 0) {
				s.append(',');
			}
			s.append(locales[i]);
		}
		if (refreshIntervall != null) {
			s.append(";").append(refreshIntervall);
		}
		return(s.toString());
	}
}
