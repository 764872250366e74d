package de.obnefen.common.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Provide various date/time helper methods, such as conversion to an XML compatible
 * string format, and to/from java.sql.Date and java.sql.Timestamp.
 * 
 */
public class DateUtil {
    /**
     * Format to convert java.sql.Timestamp to XML timestamp. 
     * (The format used by XSD datatype dateTime is an ISO 8601 subset: YYYY-MM-DDThh:mm:ss where date and time are delimited by 'T'.)
     */    
	private static final SimpleDateFormat XML_DATETIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // 'T' inserted below

    /**
     * Format to convert java.sql.Date to XML date.
     * (The format used by XSD datatype date is an ISO 8601 subset: YYYY-MM-DD.)
     */
	private static final SimpleDateFormat XML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
	// SimpleDateFormat is not thread-safe: the three methods that use these two are synchronized.

	private DateUtil() {
		// No instantiation
	}
	
	/**
	 * Format java.util.Date as XML timestamp (yyyy-MM-ddThh:mm:ss).
	 * @param d the date/time or null
	 * @return the formatted string or null if d==null.
	 */
	public static synchronized String formatXmlDateTime(final Date d) {
		String s;
		
		if (d != null) {
			s = XML_DATETIME_FORMAT.format(d);
			// The pattern separates date and time with a space; replacing it gives the XML 'T'
			// separator.
			s = s.replace(' ','T');
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * Format java.util.Date as XML date (yyyy-mm-dd).
	 * @param d the date or null
	 * @return the formatted string or null if d==null.
	 */
	public static synchronized String formatXmlDate(final Date d) {
		String s;
		if (d != null) {
			s = XML_DATE_FORMAT.format(d);
		} else {
			s = null;
		}
		return s;
	}

	/**
	 * Parse java.util.Date from XML date or timestamp (yyyy-mm-dd or yyyy-MM-ddThh:mm:ss) 
	 * @param s the string or null
	 * @return the parsed date or null if s==null.
	 * @throws ParseException if the string is not of the yyyy-mm-dd format.
	 */
	public static synchronized Date parseXmlDate(String s) throws ParseException {
		Date d;
		
		if (s == null) {
			d = null;
		} else if (s.indexOf('T') > 0) {
			s = s.replace('T', ' ');
			d = XML_DATETIME_FORMAT.parse(s);
		} else {
			// DateFormat.parse(String) may stop before the end of the text, so trailing text is
			// ignored.
			d = XML_DATE_FORMAT.parse(s);
		}
		return d;
	}

	/**
	 * Convert a java.util.Date to java.sql.Date.
	 * @param d the date to convert
	 * @return the java.sql.Date copy of the parameter.
	 */
	public static java.sql.Date sqlDate(final Date d) {
		java.sql.Date s;
		if (d == null) {
			s = null;
		} else if (d instanceof java.sql.Date) {
			// Returned as is, not copied.
			s = (java.sql.Date)d;
		} else {
			s = new java.sql.Date(d.getTime());
		}
		return s;
	}

	/**
	 * Convert a java.util.Date to java.sql.Timestamp.
	 * @param d the date to convert
	 * @return the java.sql.Timestamp copy of the parameter.
	 */
	public static Timestamp timestamp(final Date d) {
		Timestamp t;
		if (d == null) {
			t = null;
		} else if (d instanceof Timestamp) {
			// Returned as is, not copied.
			t = (Timestamp)d;
		} else {
			t = new Timestamp(d.getTime());
		}
		return t;
	}

	/**
	 * Convert a java.sql.Timestamp to java.util.Date
	 * @param ts the timestamp to convert or null.
	 * @return the java.util.Date copy of the parameter or null if ts==null.
	 */
	public static Date timestampToDate(final Timestamp ts) {
		Date d;
		if (ts == null) {
			d = null;
		} else {
			d = new Date(getTimestampMillis(ts));
		}
		return d;
	}

	/**
	 * Get correct full milliseconds time value of the timestamp.
	 * java.sql.Timestamp messes up with what one would expect by 
	 * providing separate getTime() and getNanos() methods.
	 * <p>You should use this method instead of getTime() when requesting
	 * a milliseconds time value from the timestamp. 
	 *   
	 * @param ts the timestamp
	 * @return the milliseconds time as it should be.
	 */
	public static long getTimestampMillis(final Timestamp ts) {
		// Example: getTime() 1234567 and nanos 567800000 give secs 1234000 and ns 568300000, so
		// the result is 1234000 + 568 = 1234568.
		final long secs = 1000L * Math.floorDiv(ts.getTime(), 1000L);	// Truncate msecs (down, also before 1970), they are taken from the nanos
		final long ns = 500000L + (long)ts.getNanos();	// +500000 rounds the nanos to the nearest millisecond
		return secs + ns / 1000000L;
	}
	
	/**
	 * Get milliseconds value of the date.
	 * For a Timestamp (java.sql.Timestamp), this correctly calculates
	 * the real millisecond value based on both Date/Timestamp and nanos
	 * contents of the java.sql.Timestamp. 
	 * 
	 * @param t the date 
	 * @return the milliseconds time as it should be.
	 */
	public static long getMilliseconds(final Date t) {
		return (t instanceof Timestamp)
						? getTimestampMillis((Timestamp)t)		// Get milliseconds from Timestamp, need to do this, java.sql.Timestamp messes up!
						: t.getTime();							// Use getTime
	}

    /**
     * Get the milliseconds value of the date. Returns <code>Long.MIN_VALUE</code> when <code>t</code> is <code>null</code>.
     * @param t The date
     * @return The milliseconds value of the date as <code>getMilliseconds()</code> 
     *         or <code>Long.MIN_VALUE</code> if <code>t</code> is <code>null</code>.  
     */
    public static long getMillisecondsAllowingNull(final Date t) {
        // Long.MIN_VALUE makes null compare before every non-null date.
        return t == null ? Long.MIN_VALUE : getMilliseconds(t);
    }
    
	/**
	 * Compare two dates in milliseconds. Either parameter may be null.
	 * (Example: a null end date meaning open end)
	 * 
	 * @param d1 the first date
	 * @param d2 the second date
	 * @return a negative integer, zero, or a positive integer as the
	 * first milliseconds time is less than, equal to, or greater than the second. 
	 */
	public static int compareMilliseconds(final Date d1, final Date d2) {
		final long millis1 = DateUtil.getMillisecondsAllowingNull(d1);
		final long millis2 = DateUtil.getMillisecondsAllowingNull(d2); 
		// Compared explicitly, because millis1 - millis2 could overflow when one side is
		// Long.MIN_VALUE.
		return (millis1 < millis2) ? -1 : (millis1 == millis2) ? 0 : 1;
	}

	/**
	 * Get the first millisecond on the date. The result is the
	 * date in 00:00:00.000 on the same day as <CODE>date</CODE>.
	 * 
	 * @param date date
	 * @param cal an instance of the calendar, or <CODE>null</CODE>. 
	 * The calendar's contents are destroyed in the call. Make sure to clear it before or after the call.
	 * @return the first millisecond on the date
	 */
	public static Date startOfDay(final Date date, Calendar cal) {
		// A passed calendar is reused and its time and fields are overwritten.
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * clear() resets every field, so the result is January 1st, 00:00:00.000 of year in the
	 * calendar's time zone.
	 */
	public static Date startOf(final int year, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year);
		return cal.getTime();
	}
	
	/**
	 * The start of year + 1 minus one millisecond is the last millisecond of year.
	 */
	public static Date endOf(final int year, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year+1);
		return new Date(calendarMillis(cal)-1);
	}

	/**
	 * month is zero-based, as in Calendar.MONTH (0 = January).
	 */
	public static Date startOf(final int year, final int month, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		return cal.getTime();
	}
	
	public static Date endOf(final int year, final int month, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		// add carries over into the year: month 11 moves to month 0 of year + 1.
		cal.add(Calendar.MONTH, 1);
		return new Date(calendarMillis(cal)-1);
	}
	
	public static Date startOf(final int year, final int month, final int day, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}
	
	public static Date endOf(final int year, final int month, final int day, Calendar cal) {
		if (cal == null) {
			cal = new SimpleCalendar();
		}
		cal.clear();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		// add carries over into month and year at the end of a month.
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return new Date(calendarMillis(cal)-1);
	}
	
	/**
	 * Gets the millisecond time according to the calendar given.
	 * For a SimpleCalendar, its getTimeInMillis() is used.
	 * 
	 */
	public static long calendarMillis(final Calendar cal) {
		return (cal instanceof SimpleCalendar)
						? ((SimpleCalendar)cal).getTimeInMillis()
						: cal.getTime().getTime();
	}
}
