package de.obnefen.ubitrans;

import de.obnefen.common.i18n.MessageComposite;
import de.obnefen.common.i18n.StringFormat;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * A composite message that is looked up from a Ubitrans resource bundle.
 * In addition, if the translation has format elements ("{0}", etc.), the
 * format elements may have a translation which will then be used for
 * the format elements.
 */
public class UbitransMessageComposite extends MessageComposite
{
    /**
     * If there are message format elements in a translation, the
     * translations for them can be found with the following scheme:
     * If the key for a message with format elements is "foo.bar", then
     * the key for the translation of the message's first format element
     * is "foo.bar.fmt0", the second format's element translation's key
     * is "foo.bar.fmt1", and so on. 
     */
    public static final String FORMAT_KEY_PREFIX = ".fmt";

    /**
     * Key for the translation bundle containing the translation.
     */
    private String bundle;

    /**
     * Key of the composite message in the bundle.
     */
    private String key;

    /**
     * If there are message format elements in the translation, the
     * arguments to be used for those format elements are found here.
     * It is null in case of a simple message without format elements.
     */
    private MessageComposite[] args;

    /**
     * Creates a new Ubitrans message composite with the
     * specified bundle and key. The composite does not
     * have message format elements.
     */
    public UbitransMessageComposite(String bundle, String key)
    {
        this.bundle = bundle;
        this.key = key;
        this.args = null;
    }

    /**
     * Creates a new Ubitrans message composite with the
     * specified bundle and key and the specified message
     * format arguments.
     */
    public UbitransMessageComposite(String bundle,
                                    String key,
                                    MessageComposite[] args)
    {
        this.bundle = bundle;
        this.key = key;
        // The array is kept as given, not copied, so later changes by the caller show up in
        // formatted messages.
        this.args = args;
    }

    /**
     * @see de.obnefen.common.i18n.MessageComposite#appendMessage
     */
    public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale)
    {
        TranslationBroker broker = TranslationBroker.instance();
        String msg;
        if (args != null)
        {
            // Message has format elements
            int formatKeyLength = key.length() + FORMAT_KEY_PREFIX.length();
            StringBuffer formatKey = new StringBuffer(formatKeyLength + 1);
            formatKey.append(key);
            formatKey.append(FORMAT_KEY_PREFIX);
            // The arguments are passed to MessageFormat as strings. A typed element such as
            // {0,number} in the translation would reject them.
            Object[] stringArgs = new String[args.length];
            for (int i = 0; i < stringArgs.length; i ++)
            {
                // The buffer is cut back to "foo.bar.fmt" before each index is appended, giving
                // "foo.bar.fmt0", "foo.bar.fmt1", and so on.
                formatKey.setLength(formatKeyLength);
                formatKey.append(i);
                String formatKeyString = formatKey.toString();
                // This is true only when the format key is translated for exactly this locale. A
                // format key available only through fallback is ignored.
                if (broker.hasTranslation(bundle, formatKeyString, locale))
                {
                    // Format exists; use rules from format
                    StringFormat format =
                        new StringFormat(broker.lookupTranslation(bundle, formatKeyString, locale));
                    // A null argument formats an empty string, so the format's defaults still
                    // apply.
                    stringArgs[i] = args[i] == null ?
                        // just format empty string to get defaults
                        format.format("") :
                        // use format and locale to convert argument
                        args[i].buildMessage(locale, format, null);
                }
                else
                {
                    // Format does not exist; use arguments default locale representation
                    stringArgs[i] = args[i] == null ? "" : args[i].buildMessage(locale);
                }
            }
            // format message
            MessageFormat format = broker.lookupFormat(bundle, key, locale);
            if (format == null)
            {
                // A missing translation is an error here, not a silent empty message.
                throw new IllegalStateException("No translation for " + bundle + "/" + key);
            }
            msg = format.format(stringArgs);
        }
        else
        {
            // No format parameters; just use plain text
            msg = broker.lookupTranslation(bundle, key, locale);
            if (msg == null)
            {
                throw new IllegalStateException("No translation for " + bundle + "/" + key);
            }
        }
        return toAppendTo.append(msg);
    }
}
