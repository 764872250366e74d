package de.obnefen.common.util;

import java.math.BigDecimal;

/**
 * Contains reusable constants, e.g. Integer.valueOf(0)
 */
public class Values {
	/**
	 * Created with new, so these are objects distinct from Integer.valueOf results. Compare them
	 * with equals, not ==.
	 */
	public static final Integer C_ZeroInteger = new Integer(0);
	public static final Integer C_OneInteger = new Integer(1);
	public static final Short C_ZeroShort = new Short((short)0);
	public static final Short C_OneShort = new Short((short)1);
	public static final Double C_ZeroDouble = new Double(0.0);
	public static final BigDecimal C_ZeroBigDecimal = new BigDecimal("0");

	/**
	 * Entries are lower case because booleanValue lowercases its input before matching.
	 */
	public static final String[] TRUE_VALUES = new String[]{"1", "true", "yes", "on"};
	public static final String[] FALSE_VALUES = new String[]{"0", "false", "no", "off"};

	/**
	 * Checks if an <code>int</code> value is one of a set of <code>int</code>
	 * values.
	 * @param i The <code>int</code> value to check for.
	 * @param s An array with the values to check against.
	 * @return <code>true</code> if <code>s</code> contains <code>i</code>,
	 *   otherwise <code>false</code>.
	 */
	public static boolean isOneOf(int i, int[] s) {
		// An empty array yields false.
		for (int j = 0; j < s.length; j++) {
			if (s[j] == i) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Turns a String representation of a <code>boolean</code> value into an
	 * actual <code>boolean</code> value. Accepts any case, but requires the
	 * value to fit in one of {@link #TRUE_VALUES} or {@link #FALSE_VALUES}.
	 * @param stringRepresentation the String representation of a
	 *   <code>boolean</code> value.
	 * @return the <code>boolean</code> value represented by the given String.
	 * @throws IllegalArgumentException if the given String does not match any
	 *   of <code>TRUE_VALUES</code> or <code>FALSE_VALUES</code>.
	 * @see #TRUE_VALUES
	 * @see #FALSE_VALUES
	 */
	public static boolean booleanValue(String stringRepresentation) {
		// A null argument throws NullPointerException here. Examples: "Yes" gives true, "OFF"
		// gives false, "2" throws IllegalArgumentException.
		stringRepresentation = stringRepresentation.toLowerCase();
		if (StringUtil.containsString(TRUE_VALUES, stringRepresentation)) {
			return true;
		} else if (StringUtil.containsString(FALSE_VALUES, stringRepresentation)) {
			return false;
		} else {
			throw new IllegalArgumentException("Unrecognized "
				+ "boolean value: " + stringRepresentation);
		}
	}
}
