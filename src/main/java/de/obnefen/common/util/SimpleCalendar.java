package de.obnefen.common.util;

import java.util.GregorianCalendar;

/**
 * A plain Gregorian calendar in the default time zone and locale, whose
 * <code>getTimeInMillis()</code> is public.
 */
public class SimpleCalendar extends GregorianCalendar
{
   public SimpleCalendar()
   {
      super();
   }
}
