package de.obnefen.ubitrans;

/**
 * One key/translation pair of a bundle, as returned by a {@link BundleProvider}.
 */
public class BundleEntry {

	private final String key;

	private final String translation;

	public BundleEntry(String key, String translation) {
		this.key = key;
		this.translation = translation;
	}

	public String getKey() {
		return key;
	}

	public String getTranslation() {
		return translation;
	}
}
