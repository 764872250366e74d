/*
 * Checks SimpleTimePeriod: parsing and printing of amount-and-unit texts, calendar arithmetic for
 * months, clones used apart from their original on two threads, and fixed-length units.
 */
package de.obnefen.common.util;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

public class TestSimpleTimePeriod extends TestCase {

    public TestSimpleTimePeriod(String name) {
        super(name);
    }

    public void testParseAndPrint() throws Exception {
        String[] texts = new String[] {"27M", "15m", "-5D", "2Y", "3W", "4h", "6s", "7l"};
        for (int i = 0; i < texts.length; i++) {
            // Each text must print back unchanged, so upper and lower case units stay distinct.
            assertEquals(texts[i], SimpleTimePeriod.parse(texts[i]).toString());
        }
        assertEquals(new SimpleTimePeriod(27, SimpleTimePeriod.MONTH), SimpleTimePeriod.parse(" 27M "));
        // Surrounding blanks are ignored, and null parses to zero days.
        assertEquals(new SimpleTimePeriod(0, SimpleTimePeriod.DAY), SimpleTimePeriod.parse(null));
    }

    public void testParseException() {
        String[] texts = new String[] {"5X", "D", "x5D"};
        for (int i = 0; i < texts.length; i++) {
            try {
                SimpleTimePeriod.parse(texts[i]);
                fail("ParseException expected for " + texts[i]);
            } catch (ParseException e) {
                // Every bad text reports error offset 0.
                assertEquals(0, e.getErrorOffset());
            }
        }
    }

    public void testAddMonthAcrossMonthEnd() {
        TimeZone utc = TimeZone.getTimeZone("UTC");
        Calendar cal = Calendar.getInstance(utc);
        // Clearing resets seconds and milliseconds so the two instants compare exactly; UTC keeps
        // daylight saving out.
        cal.clear();
        cal.set(2023, Calendar.JANUARY, 31, 10, 0);
        SimpleTimePeriod month = new SimpleTimePeriod(1, SimpleTimePeriod.MONTH);
        month.setTimeZone(utc);
        // One month from the last day of January lands on the last day of February in a non-leap
        // year and keeps the time of day.
        long added = month.addTo(cal.getTimeInMillis());
        cal.set(2023, Calendar.FEBRUARY, 28, 10, 0);
        assertEquals(cal.getTimeInMillis(), added);
        // back from March 31st ends on the last day of February as well
        cal.set(2023, Calendar.MARCH, 31, 10, 0);
        assertEquals(added, month.subtractFrom(cal.getTimeInMillis()));
    }

    public void testCloneAddsApartFromOriginal() throws Exception {
        final SimpleTimePeriod original = new SimpleTimePeriod(1, SimpleTimePeriod.MONTH);
        original.setTimeZone(TimeZone.getTimeZone("UTC"));
        final long expected = original.addTo(0L);
        // expected is one month after the epoch in UTC. The clone adding one month to one day
        // later must give expected plus one day, so any state that both objects overwrite shows up
        // as a wrong result.
        final SimpleTimePeriod clone = (SimpleTimePeriod) original.clone();
        final long day = SimpleTimePeriod.MILLIS_PER_DAY;
        final int[] wrong = new int[1];
        Thread other = new Thread() {
            public void run() {
                for (int i = 0; i < 100000; i++) {
                    if (clone.addTo(day) != expected + day) {
                        wrong[0]++;
                    }
                }
            }
        };
        other.start();
        for (int i = 0; i < 100000; i++) {
            if (original.addTo(0L) != expected) {
                wrong[0]++;
            }
        }
        // join makes the other thread's counts visible before the assertion.
        other.join();
        assertEquals(0, wrong[0]);
    }

    public void testAddFixedUnits() {
        long now = 1000000L;
        assertEquals(now + 2 * SimpleTimePeriod.MILLIS_PER_DAY,
            new SimpleTimePeriod(2, SimpleTimePeriod.DAY).addTo(now));
        assertEquals(now - 3 * SimpleTimePeriod.MILLIS_PER_HOUR,
            new SimpleTimePeriod(3, SimpleTimePeriod.HOUR).subtractFrom(now));
    }
}
