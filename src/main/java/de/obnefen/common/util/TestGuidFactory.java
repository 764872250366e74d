/*
 * Checks GuidFactory's random numbers and strings by their length and character classes rather
 * than exact values.
 */
package de.obnefen.common.util;

import junit.framework.TestCase;

public class TestGuidFactory extends TestCase {

    public TestGuidFactory(String name) {
        super(name);
    }

    public void testRandomNumber() {
        String number = GuidFactory.createRandomNumber(12);
        assertTrue(number, number.matches("[0-9]{12}"));
    }

    public void testCharacterClasses() {
        // length 10: 2 upper, 2 lower, 2 numeric and 4 special characters
        String s = GuidFactory.createRandomString(10);
        assertEquals(10, s.length());
        // Each count removes every character outside one class and measures what is left.
        assertEquals(2, s.replaceAll("[^A-Z]", "").length());
        assertEquals(2, s.replaceAll("[^a-z]", "").length());
        assertEquals(2, s.replaceAll("[^0-9]", "").length());
        assertEquals(4, s.replaceAll("[A-Za-z0-9]", "").length());
    }

    public void testExcludedCharacters() {
        // Excludes every digit, every lower case letter, every upper case letter except Z and a
        // list of special characters, so per the expected result only Z and * remain.
        String invalid = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXY!\"§$%&/()=?_-#+";
        for (int i = 0; i < 20; i++) {
            // The output is random, so it is checked twenty times. Asking for three upper case and
            // three special characters must give ZZZ and *** in any order.
            assertEquals("ZZZ***", sorted(GuidFactory.createRandomString(3, 0, 0, 3, invalid)));
        }
    }

    public void testIllegalCounts() {
        try {
            GuidFactory.createRandomNumber(0);
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
            // expected
        }
        try {
            GuidFactory.createRandomString(-1, 0, 0, 0, null);
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException e) {
            // expected
        }
    }

    private static String sorted(String s) {
        char[] c = s.toCharArray();
        java.util.Arrays.sort(c);
        // Sorts ascending and then reverses, so Z (90) comes before * (42).
        return new StringBuffer().append(c).reverse().toString();
    }
}
