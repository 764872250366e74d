/*
 * Models a card's validity as a one-based month and a year, with static helpers that list month
 * and year choices. The Date for the last millisecond of the month is built lazily by updateDate
 * and cached in date. Constructors and setters reset that cache to null. toDate and hasExpired
 * both read the cache, so a card counts as expired only once the current time passes that last
 * millisecond.
 */
package de.obnefen.common.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * Month/year validity of a credit card.
 * 
 */
public class CreditCardValidity implements Serializable {

	private static final long serialVersionUID = -2780962556629669675L;

	private int month;

	private int year;

	private Date date;

	private static final String[] C_ValidMonths = { "01", "02", "03", "04",
			"05", "06", "07", "08", "09", "10", "11", "12" };

	public CreditCardValidity() {
		month = 1;
		year = 2004;
		date = null;
	}

	public CreditCardValidity(int aMonth, int aYear) {
		month = aMonth;
		year = aYear;
		date = null;
	}

	/**
	 * Calendar.MONTH is zero-based, so the +1 gives the stored one-based month; a date in March
	 * yields month 3.
	 */
	public static CreditCardValidity getClosestValidInstance(Date dat){
		SimpleCalendar cal = new SimpleCalendar();
		cal.setTime(dat);
		return new CreditCardValidity(cal.get(Calendar.MONTH)+1,cal.get(Calendar.YEAR));
	}
	
	public static String[] getValidMonths() {
		return C_ValidMonths;
	}

	/**
	 * The first entry is the current year, then one per following year; numYears 0 gives an empty
	 * array.
	 */
	public static String[] getValidYears(int numYears) {
		SimpleCalendar cal = new SimpleCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		int year = cal.get(Calendar.YEAR);
		String[] theYears = new String[numYears];
		for (int i = 0; i < numYears; i++) {
			theYears[i] = String.valueOf(year + i);
		}
		return theYears;
	}

	/**
	 * theMonth must be 1 to 12; 3 maps to index 2, "03".
	 */
	public static String getMonthString(int theMonth) {
		return C_ValidMonths[theMonth - 1];
	}

	public static String getYearString(int theYear) {
		return String.valueOf(theYear);
	}

	public Date toDate() {
		updateDate();
		return date;
	}

	public String toString() {
		StringBuffer s = new StringBuffer();
		// Pads single-digit months, so month 3 prints as "03/" followed by the year.
		if (month < 10) {
			s.append('0');
		}
		s.append(month).append('/').append(year);
		return s.toString();
	}

	/**
	 * Splits at the first slash: "7/30" sets month 7 and year 30. With no slash, substring throws,
	 * and non-numeric parts throw NumberFormatException.
	 */
	public void parse(String date) throws ParseException {
		final int slash = date.indexOf('/');
		String mString = date.substring(0, slash);
		String yString = date.substring(slash + 1);
		setMonth(Integer.parseInt(mString));
		setYear(Integer.parseInt(yString));
	}

	public boolean hasExpired() {
		updateDate();
		if (date.getTime() < System.currentTimeMillis())
			return true;
		else
			return false;
	}

	/**
	 * The result is cached until setMonth or setYear clears it. month - 1 + 1 is the zero-based
	 * index of the following month; one millisecond before its first midnight is the last moment
	 * of the validity month.
	 */
	private void updateDate() {
		if (date == null) {
			SimpleCalendar cal = new SimpleCalendar();
			cal.clear();
			cal.set(year, month -1 + 1, 1);
			date = new Date(cal.getTimeInMillis()-1);
		}
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setMonth(int i) {
		this.month = i;
		date = null;
	}

	public void setYear(int i) {
		this.year = i;
		date = null;
	}

	public boolean equals(Object object) {
		if (object instanceof CreditCardValidity
				&& equals((CreditCardValidity) object))
			return true;
		else
			return false;
	}

	public boolean equals(CreditCardValidity validity) {
		if (month == validity.month && year == validity.year) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Equal month and year give equal hashes, as equals needs; month 3, year 10 gives 360.
	 */
	public int hashCode() {
		return month * 12 * year;
	}
}
