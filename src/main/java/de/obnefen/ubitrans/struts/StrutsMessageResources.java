package de.obnefen.ubitrans.struts;

import de.obnefen.ubitrans.TranslationBroker;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.MessageResourcesFactory;

/**
 * ubiTrans implementation for {@link MessageResources}. It simply forwards all
 * requests to its associated {@link TranslationBroker} picking specific entries
 * via the name of the ubiTrans bundle alias (the same as obtained by
 * {@link #getConfig()}).
 */
public class StrutsMessageResources extends MessageResources implements
		Serializable {

	/**
	 * Used for logging
	 */
	private static Log log = LogFactory.getLog(StrutsMessageResources.class);

	/**
	 * The appropriate alias obtained via constructor parameter (alias is via
	 * {@link MessageResources#getConfig()}
	 */
	private String bundleAlias;

	/**
	 * Create a StrutsMessageResources object.
	 * 
	 * @param factory
	 *            The factory from which we were created
	 * @param config
	 *            The configuration parameter for this MessageResources
	 */
	public StrutsMessageResources(MessageResourcesFactory factory, String config) {
		super(factory, config);
		// The config string doubles as the ubiTrans bundle alias, so every lookup below is keyed
		// by it.
		this.bundleAlias = config;
	}

	/**
	 * Create a StrutsMessageResources object.
	 * 
	 * @param factory
	 *            The factory from which we were created
	 * @param config
	 *            The configuration parameter for this MessageResources
	 * @param returnNull
	 *            The return null property from our factory
	 */
	public StrutsMessageResources(MessageResourcesFactory factory,
			String config, boolean returnNull) {
		super(factory, config, returnNull);
		this.bundleAlias = config;

		// The guard skips building the log text when info logging is off.
		if (log.isInfoEnabled()) {
			StringBuffer s = new StringBuffer(128);
			s.append("Message resources \"").append(config);
			s.append("\" initialized (returnNull=");
			s.append(returnNull).append(")");
			log.info(s);
		}
	}

	/**
	 * Forwards lookup to {@link TranslationBroker#lookupTranslation(String, String, Locale)}.
	 * 
	 * @param locale
	 *            The locale for which to return a message
	 * @param key
	 *            The message key to look up
	 * @return ubiTrans version of a message
	 */
	public String getMessage(Locale locale, String key) {
		String translation = TranslationBroker.instance().lookupTranslation(
				bundleAlias, key, locale);
		// A missing translation yields a marker such as "???login.title???" for key "login.title"
		// unless returnNull is set; with returnNull set the null is passed through.
		if (translation == null && !returnNull) {
			return "???" + key + "???";
		}
		return translation;
	}

	/**
	 * Forwards has check to {@link TranslationBroker#hasTranslation(String, String, Locale)}.
	 * 
	 * @param locale
	 *            The locale for which to return a message
	 * @param key
	 *            The message key to look up
	 * @return True if the requested message has a translation associated
	 */
	public boolean isPresent(Locale locale, String key) {
		// This answer comes from the broker alone and does not depend on returnNull.
		return TranslationBroker.instance().hasTranslation(bundleAlias, key,
				locale);
	}

	/**
	 * Forwards lookup to {@link TranslationBroker#lookupFormat(String, String, Locale)}
	 * and performs a formatting (if format could be resolved) afterwards.
	 * 
	 * @param locale
	 *            The locale for which to return a message
	 * @param key
	 *            The message key to look up
	 * @param args
	 *            The arguments to be used as replacements for this message
	 * @return The requested message if found or null if no such message is
	 *         present and the message_resources property returnNull is true
	 */
	public String getMessage(Locale locale, String key, Object[] args) {
		MessageFormat format = TranslationBroker.instance().lookupFormat(
				bundleAlias, key, locale);

		// Same missing-message rule as the one-argument lookup: null or the "???key???" marker.
		if (format == null) {
			return returnNull ? null
					: "???" + key + "???";
		}

		// MessageFormat leaves a placeholder such as {1} unreplaced when args is null or too
		// short.
		return format.format(args);
	}
}
