/*
 * Checks MessageFormatter's handling of apostrophes and nulls, and StringFormat's padding specs.
 */
package de.obnefen.common.i18n;

import junit.framework.TestCase;

public class TestMessageFormatter extends TestCase {

    public TestMessageFormatter(String name) {
        super(name);
    }

    public void testFormat() {
        Object[] args = new Object[] {"Anna"};
        // apostrophes are kept as text, unless the pattern is taken as it is
        assertEquals("It's Anna", MessageFormatter.format("It's {0}", args));
        // Taken as it is, MessageFormat's quoting applies: the apostrophe opens a quoted run to
        // the end, so {0} stays literal and the apostrophe itself is dropped.
        assertEquals("Its {0}", MessageFormatter.format("It's {0}", args, false));
        assertEquals("It's {0}", MessageFormatter.format("It's {0}", null));
        assertEquals("(null)", MessageFormatter.format(null, args));
    }

    public void testStringFormat() {
        // Width 6 pads Anna with two spaces, on the left for > and on the right for <; a longer
        // value is not cut.
        assertEquals("  Anna", new StringFormat("6>").format("Anna"));
        assertEquals("Anna  ", new StringFormat("6<").format("Anna"));
        assertEquals("Annabelle", new StringFormat("6<").format("Annabelle"));
        try {
            new StringFormat("x");
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
            assertEquals("x", e.getMessage());
        }
    }
}
