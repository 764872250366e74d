package de.obnefen.common.i18n;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

/**
 * Format class to format the contents of a StringBuffer according to a given field size and
 * alignment information.
 * 
 */
public class StringFormat extends Format {

	/**
	 * Constructor. Format pattern e. g. "10<" for 10 chars with char left aligned.
	 * @param fmt The format like "10<" or "10>".
	 */
	public StringFormat(String fmt) {
		super();
		try {
			// Everything before the last character is the field width. "10<" gives width 10, left
			// aligned, and any last character other than '>' means left aligned. An empty or
			// non-numeric width throws IllegalArgumentException carrying the pattern.
			fieldSize  = Integer.parseInt(fmt.substring(0, fmt.length() -1));
			rightAlign = fmt.charAt(fmt.length() -1) == '>';
		} catch (Exception ex) {
			throw new IllegalArgumentException(fmt);
		}
	}

	/**
	 * @see java.text.Format#format(java.lang.Object, java.lang.StringBuffer, java.text.FieldPosition)
	 */
	public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
		String s = obj.toString();
		// Values longer than the field are appended whole and never truncated.
		if (s.length() >= fieldSize){
			return toAppendTo.append(s);
		} else {
			// For example, with width 5 and value "ab", right alignment gives "   ab" and left
			// alignment gives "ab   ".
			return rightAlign 
					? appendSpaces(toAppendTo, fieldSize-s.length()).append(s)  
					: appendSpaces(toAppendTo.append(s), fieldSize-s.length()) ;
		}
	}

	/**
	 * Appends the given number of spaces to the given StringBuffer. 
	 * @param s The StringBuffer to be used.
	 * @param count The number of spaces to append.
	 * @return The same <code>s</code> as provided.
	 */
	private StringBuffer appendSpaces(StringBuffer s, int count) {
		// A count of zero or less appends nothing.
		for(int i = 0; i < count; ++i) s.append(' ');
		return s;
	}

	/**
	 * @see java.text.Format#parseObject(java.lang.String, java.text.ParsePosition)
	 */
	public Object parseObject(String source, ParsePosition pos) {
		// not implemented, simply return the source string
		return source;
	}

	int	fieldSize		= 0;
	boolean	rightAlign	= false;

}
