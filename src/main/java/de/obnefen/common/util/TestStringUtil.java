/*
 * Pins StringUtil's string helpers to example inputs and outputs.
 */
package de.obnefen.common.util;

import java.util.Arrays;

import junit.framework.TestCase;

public class TestStringUtil extends TestCase {

    public TestStringUtil(String name) {
        super(name);
    }

    public void testSubstringAfterAndBefore() {
        // Both cut at the first separator. An absent separator gives null, and a leading one gives
        // an empty prefix.
        assertEquals("val", StringUtil.substringAfter("=val", "="));
        assertEquals("v=w", StringUtil.substringAfter("k=v=w", "="));
        assertNull(StringUtil.substringAfter("kv", "="));
        assertEquals("", StringUtil.substringBefore("=val", "="));
        assertEquals("k", StringUtil.substringBefore("k=v=w", "="));
        assertNull(StringUtil.substringBefore("kv", "="));
    }

    public void testTruncateFriendly() {
        String s = "abcdefghijklmnopqrstuvwxyz";
        // Length 20 keeps 13 leading letters, three dots and 4 trailing letters, and length 10
        // keeps 7 letters plus the dots. At 5 there is no room for dots, so the text is cut. A
        // limit equal to the length returns the text whole.
        assertEquals("abcdefghijklm...wxyz", StringUtil.truncateFriendly(s, 20));
        assertEquals("abcdefg...", StringUtil.truncateFriendly(s, 10));
        assertEquals("abcde", StringUtil.truncateFriendly(s, 5));
        assertEquals(s, StringUtil.truncateFriendly(s, 26));
    }

    public void testSplitAndJoin() {
        // Blanks are trimmed and empty parts dropped; null input gives an empty array.
        assertTrue(Arrays.equals(new String[] {"a", "b"}, StringUtil.split(" a,,b ", ",")));
        assertEquals(0, StringUtil.split(null, ",").length);
        assertTrue(Arrays.equals(new String[] {"k", "v=w"}, StringUtil.splitInTwo("k=v=w", "=")));
        // Without a separator the second part is null.
        assertTrue(Arrays.equals(new String[] {"kv", null}, StringUtil.splitInTwo("kv", "=")));
        assertEquals("a", StringUtil.join(new String[] {"", "a"}, ","));
        // A leading empty element adds no separator, while the empty and null pair between a and b
        // yields one empty field.
        assertEquals("a,,b", StringUtil.join(new String[] {"a", "", null, "b"}, ","));
    }

    public void testWildcardAndClassName() {
        assertTrue("report-1.pdf".matches(StringUtil.wildcard2RegExp("report-?.pdf")));
        assertFalse("report-12.pdf".matches(StringUtil.wildcard2RegExp("report-?.pdf")));
        // ? matches one character and * any run, while parentheses and dots match literally.
        assertTrue("a(b).txt".matches(StringUtil.wildcard2RegExp("a(*).txt")));
        assertEquals("String", StringUtil.shortClassName(String.class));
        assertEquals("Map$Entry", StringUtil.shortClassName(java.util.Map.Entry.class));
        assertNull(StringUtil.shortClassName(null));
    }

    public void testHex() {
        byte[] bytes = new byte[] {0, 15, -1, 16};
        char[] hex = StringUtil.bytesToHex(bytes);
        assertTrue(Arrays.equals(bytes, StringUtil.hexToBytes(hex)));
        // Lowered because only the digits, not their case, are asserted.
        assertEquals("000fff10", new String(hex).toLowerCase());
    }
}
