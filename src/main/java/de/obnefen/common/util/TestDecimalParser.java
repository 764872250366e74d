/*
 * Parses numbers written in German notation with DecimalParser and compares the BigDecimal
 * results; BigDecimal equality counts the scale.
 */
package de.obnefen.common.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

import junit.framework.TestCase;

public class TestDecimalParser extends TestCase {

    public TestDecimalParser(String name) {
        super(name);
    }

    public void testDocumentedExamples() {
        DecimalParser parser = new DecimalParser(NumberFormat.getInstance(Locale.GERMAN), 2);
        assertEquals(new BigDecimal("2136"), parser.parse("2136"));
        assertEquals(new BigDecimal("2136.4"), parser.parse(" 2136,4 "));
        // The point is not read as a decimal separator here: the expected result drops the .4.
        assertEquals(new BigDecimal("2136"), parser.parse("2136.4"));
    }

    public void testPercent() {
        DecimalParser parser = new DecimalParser(NumberFormat.getInstance(Locale.GERMAN), 2);
        // Each percent result keeps two more fraction digits than its input: 12,5 becomes 12.500
        // and 12 becomes 12.00, with or without a space before the sign.
        assertEquals(new BigDecimal("12.500"), parser.parse("12,5%"));
        assertEquals(new BigDecimal("12.00"), parser.parse("12 %"));
    }

    public void testBadInput() {
        DecimalParser parser = new DecimalParser(NumberFormat.getInstance(Locale.GERMAN), 2);
        try {
            parser.parse("abc");
            fail("NumberFormatException expected");
        } catch (NumberFormatException e) {
            // The exception message is the unparsed input itself.
            assertEquals("abc", e.getMessage());
        }
    }
}
