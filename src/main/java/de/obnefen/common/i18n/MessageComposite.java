package de.obnefen.common.i18n;

import java.io.Serializable;
import java.text.FieldPosition;
import java.text.Format;
import java.util.Locale;

/**
 * Base class representing a message, build through concatenation
 * of strings, resources, etc.. 
 * 
 */
public abstract class MessageComposite implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized composites readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = -5354273692164400780L;

	/**
	 * Uses <code>appendMessage</code> method to create the message.
	 * @param locale The locale whose conventions shall be used.
	 * @return the message String object.
	 */
	public String buildMessage(Locale locale) {
    	// A fresh buffer is used for each call, so the result holds only this composite's text.
    	StringBuffer s = new StringBuffer();
    	return appendMessage(s, locale).toString();
    }

	/**
	 * Uses <code>appendMessage</code> method to create the message.
	 * @param locale The locale whose conventions shall be used.
	 * @param format The format to be used to compose components by concatenating them. 
	 *               If no formatter is specified the composites are simply concatenated.
	 * @param pos The field position to be marked by formatter. Can be <code>null</code>.
	 * @return the message String object.
	 */
	public String buildMessage(Locale locale, Format format, FieldPosition pos) {
		// Passing null lets appendMessage create the buffer.
		return appendMessage(null, locale, format, pos).toString();
	}

    /**
     * Composes the message for a given locale.<br>
     * The implementation of this method depends on the implementation of the
     * derived MessageComposite using it.
     * @param toAppendTo The StringBuffer object to which the message is to be appended.
     * @param locale The locale whose conventions shall be used.
     */
    public abstract StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale);

    /**
     * Concatenates the message to a given StringBuffer.
     * @param toAppendTo The StringBuffer object to which the message is to be appended.
     *                   If <code>null</code> a new StringBuffer is created.
     * @param locale The locale whose conventions shall be used.
     * @param format The formatter to be used to concatenate component messages. If formatter 
     *                  is omitted the messages are only concatenated.
	 * @param pos The field position to be marked by formatter. Can be <code>null</code>.
     */
	public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale, Format format, FieldPosition pos) {
		// A null buffer is replaced here, so callers must use the returned buffer to see the text.
		if(toAppendTo == null) {
			toAppendTo = new StringBuffer(); 
		}
		if(format == null) {
			return appendMessage(toAppendTo, locale);
		} else {
			// The full message is built into a separate buffer first, so the Format sees the
			// complete text at once. Format receives the StringBuffer itself as its object, so it
			// must accept one; StringFormat calls toString().
			StringBuffer temp = new StringBuffer();
			appendMessage(temp, locale);
			// pos is passed on unchanged and may be null.
			format.format(temp, toAppendTo, pos);
			return toAppendTo;
		}
	}
}
