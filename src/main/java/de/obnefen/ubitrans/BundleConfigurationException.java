package de.obnefen.ubitrans;

/**
 * Thrown if a bundle is not correctly configured.
 */
public class BundleConfigurationException extends RuntimeException {
	/**
	 * Unchecked, so parsing and provider creation can throw it without declaring it.
	 */
	public BundleConfigurationException() {
	}

	public BundleConfigurationException(String s) {
		super(s);
	}
}
