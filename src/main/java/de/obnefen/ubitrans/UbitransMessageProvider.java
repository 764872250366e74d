/*
 * Adapts one bundle alias to MessageProvider by forwarding every lookup to the TranslationBroker
 * singleton together with the stored alias. Plain lookups return the raw translation. Argument
 * lookups fetch a MessageFormat and apply it, and the fixed-arity overloads pack their arguments
 * into an array for the Object[] variant. The alias is the only state held, so each call sees
 * whatever the broker currently holds.
 */
package de.obnefen.ubitrans;

import de.obnefen.common.i18n.MessageProvider;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * MessageProvider serving the translations of one ubiTrans bundle alias
 * through the {@link TranslationBroker}. Its source identifier is the alias.
 * 
 * @see de.obnefen.common.i18n.MessageProviderBroker
 */
public class UbitransMessageProvider implements MessageProvider {

	private final String alias;

	public UbitransMessageProvider(String alias) {
		this.alias = alias;
	}

	public String getMessageSourceIdentifier() {
		return alias;
	}

	/**
	 * Sources match on equal identifiers; other must not be null.
	 */
	public boolean isSameMessageSource(MessageProvider other) {
		return alias.equals(other.getMessageSourceIdentifier());
	}

	/**
	 * Returns the text unformatted, so placeholders such as "{0}" stay in it.
	 */
	public String getMessage(Locale locale, String key) {
		return TranslationBroker.instance().lookupTranslation(alias, key, locale);
	}

	/**
	 * A null format means no translation, and null is passed back; otherwise "Willkommen, {0}!"
	 * with {"Anna"} gives "Willkommen, Anna!".
	 */
	public String getMessage(Locale locale, String key, Object[] args) {
		MessageFormat format = TranslationBroker.instance().lookupFormat(alias, key, locale);
		return format == null ? null : format.format(args);
	}

	public String getMessage(Locale locale, String key, Object arg) {
		return getMessage(locale, key, new Object[] { arg });
	}

	public String getMessage(Locale locale, String key, Object arg1, Object arg2) {
		return getMessage(locale, key, new Object[] { arg1, arg2 });
	}

	public String getMessage(Locale locale, String key, Object arg1, Object arg2, Object arg3) {
		return getMessage(locale, key, new Object[] { arg1, arg2, arg3 });
	}

	public String getMessage(Locale locale, String key, Object arg1, Object arg2, Object arg3,
			Object arg4) {
		return getMessage(locale, key, new Object[] { arg1, arg2, arg3, arg4 });
	}

	public boolean isPresent(Locale locale, String key) {
		return TranslationBroker.instance().hasTranslation(alias, key, locale);
	}
}
