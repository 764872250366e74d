package de.obnefen.common.i18n;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * 
 * Formats a percentage value considering the locales conventions.
 * The precision is restricted to 2 fraction digits.
 */
public class PercentageMessageComposite
	extends MessageComposite{

		
	/**
	 * 
	 * Constructor
	 * @param percentageValue The double representing the percentage value.
	 * 
	 */
	public PercentageMessageComposite(double percentageValue) {
		super();
		// The value is a fraction: 1.0 prints as 100 %, and 1.2 prints as 120 %.
		value = percentageValue;
	}


	/**
	 * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
	 */
	public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
		// The percent format multiplies the value by 100 before printing it.
		NumberFormat nf = NumberFormat.getPercentInstance(locale);
		if (nf instanceof DecimalFormat) {
			// restrict to 2 fraction digits
			DecimalFormat df = (DecimalFormat)nf;
			// For example, 0.123456 becomes 12.3456 and prints as 12.35 % rather than being cut
			// off.
			df.setMaximumFractionDigits(2);
		}
		if (nf != null) {
			toAppendTo.append(nf.format(value));
		}
		return toAppendTo;
	}

	private double value;
}
