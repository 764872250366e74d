/*
 * Checks the phone number formats, once through main's console output and once through format with
 * numbers lacking parts.
 */
package de.obnefen.common.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

import junit.framework.TestCase;

public class TestPhoneNumberFormat extends TestCase {

    public TestPhoneNumberFormat(String name) {
        super(name);
    }

    public void testMainPrintsBothFormats() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // Redirects standard output into a buffer; the finally block restores it even when main
        // throws.
        System.setOut(new PrintStream(buffer, true));
        try {
            PhoneNumberFormat.main(new String[] {"49", "89", "123", "45"});
        } finally {
            System.setOut(out);
        }
        // Carriage returns are removed so the comparison holds with either line separator.
        assertEquals("+49(89)123-45\n+49-89-123 ext. 45\n", buffer.toString().replaceAll("\r", ""));
    }

    public void testMissingParts() {
        PhoneNumber number = new PhoneNumber();
        number.setAreaCode("555");
        number.setNumber("1234");
        assertEquals("(555)1234", PhoneNumberFormat.getInstance().format(number));
        // Without a country code no plus part is printed, and the US format joins area code and
        // number with a dash.
        assertEquals("555-1234", PhoneNumberFormat.getInstance(Locale.US).format(number));
        // only the country US selects the US pattern
        assertEquals("(555)1234", PhoneNumberFormat.getInstance(Locale.ENGLISH).format(number));
    }
}
