package de.obnefen.common.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Message Composite representing date and time values.
 * 
 */
public class DateTimeMessageComposite extends MessageComposite {

  /**
   * Constructor.
   * @param date The date of interest.
   * @param dateStyle DateFormat.LONG or .SHORT or .MEDIUM or .FULL or -1.
   * @param timeStyle DateFormat.LONG or .SHORT or .MEDIUM or .FULL or -2.
   */
  public DateTimeMessageComposite(Date date, int dateStyle, int timeStyle) {
      // With this constructor a null date prints as "-".
      this(date, dateStyle, timeStyle, "-");
  }

  /**
   * Constructor.
   * @param date The date of interest.
   * @param dateStyle DateFormat.LONG or .SHORT or .MEDIUM or .FULL or -1.
   * @param timeStyle DateFormat.LONG or .SHORT or .MEDIUM or .FULL or -2.
   * @param nullFormat format to be used if date is null.
   */
  public DateTimeMessageComposite(Date date, int dateStyle, int timeStyle, String nullFormat) {
      super();
      this.date = date;
      this.dateStyle = dateStyle;
      this.timeStyle = timeStyle;
      this.nullFormat = nullFormat;
  }

  /**
   * @see de.obnefen.common.i18n.MessageComposite#appendMessage(java.lang.StringBuffer, java.util.Locale)
   */
  public StringBuffer appendMessage(StringBuffer toAppendTo, Locale locale) {
		// A null date always appends nullFormat, whatever the two styles are.
		if(date == null) {
			toAppendTo.append(nullFormat);
		} else {
			DateFormat df = null;
			// Only when both styles are set are date and time formatted together. NO_DATE or
			// NO_TIME drops that part and keeps the other.
			if (dateStyle != NO_DATE && timeStyle != NO_TIME) {
				df = DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale);
			} else if (dateStyle != NO_DATE) {
				df = DateFormat.getDateInstance(dateStyle, locale);
			} else if (timeStyle != NO_TIME) {
				df = DateFormat.getTimeInstance(timeStyle, locale);
			}
			// If both NO_DATE and NO_TIME are given, a non-null date appends nothing at all.
			if (df != null) {
				toAppendTo.append(df.format(date));
			}
		}
		return toAppendTo;
	}

  private Date date;
  private int dateStyle = NO_DATE;
  private int timeStyle = NO_TIME;
  private String nullFormat;

  /** Value for omitting date in composit. */
  public static final int NO_DATE = -1;

  /** Value for omitting time in composit. */
  public static final int NO_TIME = -2;
}
