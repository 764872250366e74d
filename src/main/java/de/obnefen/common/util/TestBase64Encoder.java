/*
 * Checks both Base64Encoder instances by encoding and decoding fixed byte sequences.
 */
package de.obnefen.common.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestBase64Encoder extends TestCase {

    public TestBase64Encoder(String name) {
        super(name);
    }

    public void testStandardAlphabet() throws Exception {
        Base64Encoder encoder = Base64Encoder.defaultInstance();
        assertEquals("TWFu", encoder.encode("Man".getBytes("US-ASCII")));
        // Two input bytes give one padding sign, and one input byte gives two.
        assertEquals("TWE=", encoder.encode("Ma".getBytes("US-ASCII")));
        assertEquals("TQ==", encoder.encode("M".getBytes("US-ASCII")));
        assertEquals("Ma", new String(encoder.decode("TWE="), "US-ASCII"));
        // These bytes produce the last two alphabet symbols and one padding sign. Compared with
        // testOwnAlphabet, they show that the own alphabet uses -, _ and $ in those places.
        byte[] bytes = new byte[] {-5, -1, 0, 62, 63};
        assertEquals("+/8APj8=", encoder.encode(bytes));
        assertTrue(Arrays.equals(bytes, encoder.decode("+/8APj8=")));
    }

    public void testOwnAlphabet() throws Exception {
        Base64Encoder encoder = Base64Encoder.obnefenInstance();
        byte[] bytes = new byte[] {-5, -1, 0, 62, 63};
        assertEquals("-_8APj8$", encoder.encode(bytes));
        assertTrue(Arrays.equals(bytes, encoder.decode("-_8APj8$")));
    }
}
