package de.obnefen.common.util;

import java.io.Serializable;
import java.text.ParseException;
import java.util.TimeZone;

/**
The SimpleTimePeriod is utility class for defining a time period.

It is a time measure like e.g. used in XSD:duration or ISO Date.<br>
Currently it is not possible to model a period that exceeds one unit like e.g. for
a duration of 2 years and 3 months. In these cases use different units like e.g.
27 months.<br>

For 'parse' and 'toString' following unit characters are supported:
'Y' means year;
'M' means month;
'W' means week;
'D' means day;
'h' means hour;
'm' means minute;
's' means second;
'l' means millisecond;<br>

The distinction between year and month or months implies it is impossible to express
a certain period of time in multiples of milliseconds. Therefore the method approximateMillis
gives an approximate value. Note the units YEAR and MONTH are not
accurate: A year is average 1/4 day longer than 365 days and a month is between
28 and 31 days long.

*/
public class SimpleTimePeriod implements Serializable, Cloneable {
    private static final long serialVersionUID = 2282378942119651724L;
	public final static int YEAR = 1;
	public final static int MONTH = 2;
	public final static int WEEK = 3;
	public final static int DAY = 5;
	public final static int HOUR = 10;
	public final static int MINUTE = 12;
	public final static int SECOND = 13;
	public final static int MILLISECOND = 14;
	/**
	 * UNITS and UNIT_CHARS are parallel: index i of one pairs with index i of the other, so both
	 * must keep the same length and order.
	 */
	public final static int[] UNITS = new int[] {
		YEAR, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND, MILLISECOND
		};
	public final static char[] UNIT_CHARS = new char[] {
		'Y', 'M', 'W', 'D', 'h', 'm', 's', 'l',
		};
	public final static long MILLIS_PER_SECOND = 1000L;
	public final static long MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
	public final static long MILLIS_PER_HOUR = 60 * MILLIS_PER_MINUTE;
	public final static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	public final static long MILLIS_PER_WEEK = 7 * MILLIS_PER_DAY;
	public final static long AVE_MILLIS_PER_YEAR = 31557513600L;
	/**
	 * Exactly one twelfth of a year: 12 × 2629792800 = 31557513600.
	 */
	public final static long AVE_MILLIS_PER_MONTH = 2629792800L;

	/**
	 * Linear lookup. A unit outside UNITS throws IllegalArgumentException, so toString throws for
	 * it too.
	 */
	public static char getCharacterForUnit( int unit ) {
		for( int i = 0; i < UNITS.length; ++i ) {
			if( UNITS[i] == unit ) {
				return UNIT_CHARS[i];
			}
		}
		throw new IllegalArgumentException( "Invalid unit: " + unit );
	}
	public static int getUnitForCharacter( char unitCharacter ) {
		for( int i = 0; i < UNITS.length; ++i ) {
			if( UNIT_CHARS[i] == unitCharacter ) {
				return UNITS[i];
			}
		}
		throw new IllegalArgumentException( "Invalid unit character: " + unitCharacter );
	}
	/**
	 * Return new instance of SimpleTimePeriod, initialized from <code>periodString</code>
	 * @param periodString
	 *			like "5D"
	 * @return
	 *			SimpleTimePeriod representing <code>periodString</code>
	 */
	public static SimpleTimePeriod parse( String periodString ) throws ParseException {
		// Null or blank text yields 0 days. "27M" is 27 months and "15m" is 15 minutes; a sign is
		// allowed, so "-5D" parses. Any failure becomes a ParseException at offset 0, including an
		// unknown unit letter or a missing number.
		SimpleTimePeriod period = new SimpleTimePeriod();
		if( !StringUtil.nullOrWhitespace( periodString ) ) {
			try {
				periodString = periodString.trim();
				char unit = periodString.charAt( periodString.length() - 1 );
				period.setValue( Integer.parseInt( periodString.substring( 0,  periodString.length() - 1 ) ) );
				period.setUnit( getUnitForCharacter( unit ) );
			} catch( Exception e ) {
				throw new ParseException( "Invalid value for SimpleTimePeriod: " + periodString, 0 );
			}
		}
		return period;
	}

	private int value = 0;
	private int unit = DAY;

	private TimeZone timeZone = null;

	/**
	 * Transient and built lazily, so after deserialisation it is recreated on the next YEAR or
	 * MONTH add.
	 */
	private transient SimpleCalendar calendar = null;

	public SimpleTimePeriod() {}

	public SimpleTimePeriod( int value, int unit ) {
		this.value = value;
		this.unit = unit;
	}

	public String toString() {
		StringBuffer s = new StringBuffer( 8 );
		// Inverse of parse: 27 months prints "27M".
		s.append( this.value ).append( getCharacterForUnit( unit ) );
		return s.toString();
	}

	/**
	Return the value.
	*/
	public int getValue() {
		return this.value;
	}
	/**
	Set the value.
	*/
	public void setValue( int value ) {
		this.value = value;
	}

	/**
	Return the unit (one of DAY, MINUTE ...).
	*/
	public int getUnit() {
		return this.unit;
	}
	/**
	Set the unit (one of DAY, MINUTE ...).
	*/
	public void setUnit( int unit ) {
		this.unit = unit;
	}

	/**
	Return the set time zone or null if the default time zone is used.
	The default is null.
	*/
	public TimeZone getTimeZone() {
		return this.timeZone;
	}
	/**
	Set the time zone or null if the default time zone should be used.
	*/
	public void setTimeZone( TimeZone timeZone ) {
		this.timeZone = timeZone;
	}

	/**
	Return the time that results from adding this period to <code>time</code>.
	@param time the instance time from which this period is added
	*/
	public long addTo( long time ) {
		return add( time,  this.value, this.unit );
	}
	/**
	Return the time that results from subtracting this period from <code>time</code>.
	@param time the instance from which this period is subtracted
	*/
	public long subtractFrom( long time ) {
		return add( time,  -this.value, this.unit );
	}
	/**
	 * Return an approximate value for this period in milliseconds.
	 * @return
	 * 		a long value with milliseconds approximating this period
	 */
	public long approximateMillis() {
		// value is widened to long before multiplying, so there is no int overflow: 3 weeks is 3 ×
		// 604800000 = 1814400000.
		switch( this.unit ) {
			case YEAR :
				return AVE_MILLIS_PER_YEAR * this.value;
			case MONTH :
				return AVE_MILLIS_PER_MONTH * this.value;
			case WEEK :
				return MILLIS_PER_WEEK * this.value;
			case DAY :
				return MILLIS_PER_DAY * this.value;
			case HOUR :
				return MILLIS_PER_HOUR * this.value;
			case MINUTE :
				return MILLIS_PER_MINUTE * this.value;
			case SECOND :
				return MILLIS_PER_SECOND * this.value;
			case MILLISECOND :
				return 1 * this.value;
			default : {
				throw new IllegalStateException("Illegal time unit: " + unit);
			}
		}
	}
	/**
	 * Return true if <code>this</code> is equal to <code>o</code>.
	 * <p>Equality of SimpleTimePeriod implies both values and units are equal.
	 * <p>Equality ignored the attributes <code>calendar</code> and <code>timeZone</code>.
	 * @param o
	 * @return
	 * 		true if the objects are equal, false otherwise
	 */
	public boolean equals( Object o ) {
		if( o instanceof SimpleTimePeriod ) {
			SimpleTimePeriod p = ( SimpleTimePeriod ) o;
			// Compares value and unit as stored, so 7 days and 1 week are not equal; this is
			// consistent with hashCode.
			if( p.unit == this.unit && p.value == this.value )
				return true;
			return false;
		}
		return false;
	}
	/**
	 * Return a hash code. Equal objects have the same hashcode,
	 * but different objects may return the same hashcode.
	 * @return
	 * 		an integer
	 */
	public int hashCode() {
		// E.g. 5 days: 5 + 31 × 5 = 160.
		return this.unit + 31 * this.value;
	}
	/**
	 * Create new instance of SimpleTimePeriod with attribute values of <code>this</code>.
	 * <p>The calendar and time zone attributes are not cloned.
	 * @return
	 * 		clone of <code>this</code>
	 */
	public Object clone() {
		try {
		    // Shallow copy: the clone refers to the same timeZone object as the original, but
		    // builds a calendar of its own, which its own lock guards.
		    SimpleTimePeriod clone = ( SimpleTimePeriod ) super.clone();
		    clone.calendar = null;
		    return clone;
		} catch( CloneNotSupportedException e ) {
		    throw new RuntimeException( e.toString() ); // should never happen
		}
	}

	protected long add( long time, int value, int unit ) {
		// YEAR and MONTH go through the calendar, so their result depends on the calendar and time
		// zone. The other units add a fixed number of milliseconds, so a DAY is always 86400000
		// ms.
		switch( unit ) {
		case YEAR :
			// The lock spans setting and reading the calendar, which holds intermediate state of
			// this object.
			synchronized( this ) {
				this.initCalendar( time );
				this.calendar.add( this.calendar.YEAR, value );
				return this.calendar.getTimeInMillis();
			}
		case MONTH :
			synchronized( this ) {
				this.initCalendar( time );
				this.calendar.add( this.calendar.MONTH, value );
				return this.calendar.getTimeInMillis();
			}
		case WEEK :
			return time + (MILLIS_PER_WEEK * value);
		case DAY :
			return time + (MILLIS_PER_DAY * value);
		case HOUR :
			return time + (MILLIS_PER_HOUR * value);
		case MINUTE :
			return time + (MILLIS_PER_MINUTE * value);
		case SECOND :
			return time + (MILLIS_PER_SECOND * value);
		case MILLISECOND :
			return time + (1 * value);
		default :
			throw new IllegalStateException("Illegal time unit: " + String.valueOf(unit));
		}
	}

	private void initCalendar( long time ) {
		if( this.calendar == null ) {
			this.calendar = new SimpleCalendar();
		}
		// A null timeZone means the default zone. The zone is applied before the time is set.
		if( this.timeZone != null ) {
			this.calendar.setTimeZone( this.timeZone );
		} else {
			this.calendar.setTimeZone( TimeZone.getDefault() );
		}
		this.calendar.setTimeInMillis( time );
	}
}
