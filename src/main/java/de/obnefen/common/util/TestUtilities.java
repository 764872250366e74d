/*
 * Checks a range of small utility classes, each in its own test. They cover credit card validity
 * months, properties output that Properties.load reads back, serializable chained exceptions and
 * expiring cache entries. They also cover XML date parsing and formatting from one and two
 * threads, identity keys, a log proxy writing to a stream, masked strings, and boolean and int
 * helpers. The tests share no state.
 */
package de.obnefen.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.impl.SimpleLog;

import junit.framework.TestCase;

public class TestUtilities extends TestCase {

    public TestUtilities(String name) {
        super(name);
    }

    public void testCreditCardValidity() throws Exception {
        CreditCardValidity validity = new CreditCardValidity();
        // A one-digit month is accepted and printed with two digits. That month lies in the past,
        // so it has expired.
        validity.parse("3/2021");
        assertEquals("03/2021", validity.toString());
        assertTrue(validity.hasExpired());
        Calendar cal = Calendar.getInstance();
        cal.setTime(validity.toDate());
        assertEquals(Calendar.MARCH, cal.get(Calendar.MONTH));
        // toDate gives the last day of that month.
        assertEquals(31, cal.get(Calendar.DAY_OF_MONTH));
        // valid to the end of its last day
        assertEquals(23, cal.get(Calendar.HOUR_OF_DAY));
        assertEquals(59, cal.get(Calendar.MINUTE));
        cal.add(Calendar.YEAR, 1);
        // A date one year later maps to the same month a year on.
        CreditCardValidity next = CreditCardValidity.getClosestValidInstance(cal.getTime());
        assertEquals(new CreditCardValidity(3, 2022), next);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        assertFalse(new CreditCardValidity(12, year + 1).hasExpired());
        // The first valid year is the current one.
        assertEquals(String.valueOf(year), CreditCardValidity.getValidYears(2)[0]);
    }

    public void testPropertiesSerializerLoadsBack() throws Exception {
        Properties properties = new Properties();
        // Non-ASCII letters that ISO-8859-1 can hold, a long value and an embedded newline each
        // test one part of the escaping.
        properties.setProperty("b.key", "Grüße aus München, with a value long enough to be broken "
            + "into continuation lines by the serializer");
        properties.setProperty("a.key", "first\nsecond");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The comment becomes # lines followed by a blank line, and a.key comes first though it
        // was set second.
        new PropertiesSerializer().serialize(out, properties, "two lines\nof comment", 40);
        String text = new String(out.toByteArray(), "ISO-8859-1");
        assertTrue(text, text.startsWith("#two lines\n#of comment\n\na.key="));
        // The text is decoded as ISO-8859-1, so the umlauts are found only if they were written as
        // raw bytes rather than unicode escapes.
        assertTrue(text, text.indexOf("Grüße aus München") > 0);
        // Backslash, newline and tab mark a continued line, which load joins again.
        assertTrue(text, text.indexOf("\\\n\t") > 0);
        Properties loaded = new Properties();
        loaded.load(new ByteArrayInputStream(out.toByteArray()));
        // Properties.load reads ISO-8859-1, so equality shows that the escapes and continuation
        // lines read back to the original values.
        assertEquals(properties, loaded);
    }

    public void testChainableExceptionSurvivesSerialization() throws Exception {
        ChainableException e = new ChainableException("outer", new IllegalStateException("inner"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(e);
        // The copy keeps its message and cause across Java serialization.
        ChainableException copy = (ChainableException) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("outer", copy.getMessage());
        assertTrue(copy.getRootCause() instanceof IllegalStateException);
        assertEquals("inner", copy.getRootCause().getMessage());
        ChainableException alone = new ChainableException("alone");
        // Without a cause the exception is its own root.
        assertSame(alone, alone.getRootCauseOrThis());
    }

    public void testCacheEntryExpiry() throws Exception {
        // Key, value and a lifetime of 500 ms.
        CacheEntry entry = new CacheEntry("key", "value", 500);
        assertTrue(entry.isValid("key"));
        assertFalse(entry.isValid("other"));
        Thread.sleep(600);
        assertFalse(entry.isValid());
        // An expired entry still returns its value.
        assertEquals("value", entry.getValue());
        // update renews the lifetime with the new value; invalidate(true) also drops the value.
        entry.update("new");
        assertTrue(entry.isValid("key"));
        entry.invalidate(true);
        assertFalse(entry.isValid());
        assertNull(entry.getValue());
        CacheEntry keyless = new CacheEntry("value", 1000);
        // An entry made without a key is valid for a null key.
        assertTrue(keyless.isValid(null));
    }

    public void testDateUtil() throws Exception {
        Date date = DateUtil.parseXmlDate("2024-02-10T13:45:30");
        assertEquals("2024-02-10T13:45:30", DateUtil.formatXmlDateTime(date));
        // startOfDay keeps the date and sets the time to midnight.
        assertEquals("2024-02-10", DateUtil.formatXmlDate(DateUtil.startOfDay(date, null)));
        assertEquals("2024-02-10T00:00:00", DateUtil.formatXmlDateTime(DateUtil.startOfDay(date, null)));
        // the last millisecond of a leap year's February, of a year and of a day
        assertEquals(DateUtil.parseXmlDate("2024-03-01").getTime() - 1,
            DateUtil.endOf(2024, Calendar.FEBRUARY, null).getTime());
        // endOf returns one millisecond before the start of the following year, month or day, and
        // startOf with only a year equals startOf with January.
        assertEquals(DateUtil.parseXmlDate("2025-01-01").getTime() - 1, DateUtil.endOf(2024, null).getTime());
        assertEquals(DateUtil.parseXmlDate("2024-12-31").getTime(), DateUtil.startOf(2024, Calendar.DECEMBER, 31, null).getTime());
        assertEquals(DateUtil.parseXmlDate("2025-01-01").getTime() - 1,
            DateUtil.endOf(2024, Calendar.DECEMBER, 31, null).getTime());
        assertEquals(DateUtil.startOf(2024, null), DateUtil.startOf(2024, Calendar.JANUARY, null));
        // A null date formats to null.
        assertNull(DateUtil.formatXmlDate(null));
    }

    public void testDateUtilFromTwoThreads() throws Exception {
        final String[] texts = new String[] {"2024-02-10T13:45:30", "1999-12-31T23:59:59"};
        final int[] wrong = new int[2];
        Thread[] threads = new Thread[2];
        for (int t = 0; t < 2; t++) {
            final int n = t;
            // Each thread parses and formats its own text and counts mismatches or exceptions in
            // its own slot, so the counters need no locking. Any interference between threads
            // inside DateUtil shows as a nonzero total.
            threads[t] = new Thread() {
                public void run() {
                    for (int i = 0; i < 20000; i++) {
                        try {
                            if (!texts[n].equals(DateUtil.formatXmlDateTime(DateUtil.parseXmlDate(texts[n])))) {
                                wrong[n]++;
                            }
                        } catch (Exception e) {
                            wrong[n]++;
                        }
                    }
                }
            };
            threads[t].start();
        }
        // Joining both threads makes their counts visible here.
        threads[0].join();
        threads[1].join();
        assertEquals(0, wrong[0] + wrong[1]);
    }

    public void testInstanceKey() {
        // new String makes two distinct instances with equal text, where literals would share one
        // instance.
        String a = new String("same");
        String b = new String("same");
        Set keys = new HashSet();
        keys.add(new InstanceKey(a));
        keys.add(new InstanceKey(b));
        keys.add(new InstanceKey(a));
        // Keys compare by instance: a added twice counts once, b counts separately, and a new key
        // for b finds it.
        assertEquals(2, keys.size());
        assertTrue(keys.contains(new InstanceKey(b)));
        assertEquals(new InstanceKey(null), new InstanceKey(null));
        assertEquals("ID[same]", new InstanceKey(a).toString());
        ObjectIdentity identity = new ObjectIdentity(a);
        assertEquals(identity, identity.clone());
        // ObjectIdentity also works by instance: the same object gives an equal hash, while an
        // equal but distinct object is unequal.
        assertEquals(identity.hashCode(), new ObjectIdentity(a).hashCode());
        assertFalse(identity.equals(new ObjectIdentity(b)));
    }

    public void testLogWriterProxy() {
        SimpleLog log = new SimpleLog("test");
        // At INFO level the debug line is filtered out.
        log.setLevel(SimpleLog.LOG_LEVEL_INFO);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        LogWriterProxy proxy = new LogWriterProxy(log, out);
        proxy.debug("hidden");
        proxy.info("shown");
        proxy.error("failed", new IllegalStateException("cause"));
        proxy.close();
        String text = out.toString();
        assertFalse(text, text.indexOf("hidden") >= 0);
        // Each written line starts with a bracketed timestamp with milliseconds, and the error
        // line carries the exception text.
        assertTrue(text, text.matches("(?s)\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d,\\d{3}\\] shown.*"));
        assertTrue(text, text.indexOf("failed") > 0);
        assertTrue(text, text.indexOf("IllegalStateException: cause") > 0);
    }

    public void testMaskedString() {
        MaskedString masked = new MaskedString("*****");
        masked.setTrueValue("abcdefg");
        // Seven characters under a five-star mask show the mask plus the last two characters.
        assertEquals("*****fg", masked.getMasked());
        masked.setMasked("*****fg");
        // Setting the masked text back unchanged is not a modification and keeps the true value.
        assertFalse(masked.isModified());
        assertEquals("abcdefg", masked.getTrueValue());
        masked.setMasked("xyz");
        assertTrue(masked.isModified());
        assertEquals("xyz", masked.getTrueValue());
        // New text replaces the true value, and three characters mask to three stars with nothing
        // shown.
        assertEquals("***", masked.getMasked());
    }

    public void testValuesAndIntUtil() {
        assertTrue(Values.booleanValue("Yes"));
        // Word values are matched case-insensitively, and 2 is rejected.
        assertFalse(Values.booleanValue("OFF"));
        try {
            Values.booleanValue("2");
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
            // expected
        }
        assertTrue(Values.isOneOf(3, new int[] {1, 3}));
        // An empty list matches nothing.
        assertFalse(Values.isOneOf(3, new int[0]));
        assertTrue(IntUtil.oneOf(2, 1, 2));
        assertTrue(IntUtil.oneOf(3, 1, 2, 3));
        assertFalse(IntUtil.oneOf(4, new int[] {1, 2, 3}));
    }
}
