/*
 * Checks that DateTimeMessageComposite renders a null date differently from the current date under
 * the German locale with short styles. One test uses the default null text and the other a custom
 * one.
 */
package de.obnefen.common.i18n;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;
import junit.framework.TestCase;

public class DateTimeMessageCompositeTest extends TestCase {
    public DateTimeMessageCompositeTest(String name) {
        super(name);
    }

    public void testDefaultNullBehavior() {
        DateTimeMessageComposite c = new DateTimeMessageComposite(null, DateFormat.SHORT, DateFormat.SHORT);
		String s = c.buildMessage(Locale.GERMAN);
		Assert.assertNotNull(s);
		DateTimeMessageComposite c2 = new DateTimeMessageComposite(new Date(), DateFormat.SHORT, DateFormat.SHORT);
		String s2 = c2.buildMessage(Locale.GERMAN);
		Assert.assertNotNull(s2);
        Assert.assertTrue(s2.length() > 0);
		// The three-argument constructor supplies "-" as null text, so a null date yields "-",
		// which cannot equal a real short date-time.
		Assert.assertTrue (!s.equals(s2));
    }
    
    public void testCustomNullBehavior() {
        String dummy = "null";
        DateTimeMessageComposite c = new DateTimeMessageComposite(null, DateFormat.SHORT, DateFormat.SHORT, dummy);
		String s = c.buildMessage(Locale.GERMAN);
		Assert.assertNotNull(s);
		// A null date appends the custom null text unchanged, so the whole message equals it
		// exactly.
		Assert.assertEquals(dummy, s);
		DateTimeMessageComposite c2 = new DateTimeMessageComposite(new Date(), DateFormat.SHORT, DateFormat.SHORT, dummy);
		String s2 = c2.buildMessage(Locale.GERMAN);
		Assert.assertNotNull(s2);
        Assert.assertTrue(s2.length() > 0);
		Assert.assertTrue (!s.equals(s2));
    }
}
