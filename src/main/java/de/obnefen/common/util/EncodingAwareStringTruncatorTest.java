package de.obnefen.common.util;

import java.io.UnsupportedEncodingException;

import junit.framework.Assert;
import junit.framework.TestCase;

/**
 * Unit test for {@link EncodingAwareStringTruncator}.
 * 
 */
public class EncodingAwareStringTruncatorTest extends TestCase {

	private static final String ENC_UTF8 = "UTF-8";
	private static final String ENC_UTF16 = "UTF-16";

	/**
	 * Creates a new test case.
	 * 
	 * @param f the name of the test case
	 */
	public EncodingAwareStringTruncatorTest(String f) {
		super(f);
	}

	public void testUTF8() throws UnsupportedEncodingException  {
		String original;
		String result;

		EncodingAwareStringTruncator truncator = new EncodingAwareStringTruncator(ENC_UTF8);

		original = "abc";
		result = testString(truncator, original, 10, true);
		Assert.assertSame(original, result);
		// Exactly 3 bytes fits, so the same instance comes back.
		result = testString(truncator, original, 3, true);
		Assert.assertSame(original, result);
		
		original = "1234567890";
		result = testString(truncator, original, 5, false);
		Assert.assertFalse(result.endsWith("."));
		result = testString(truncator, original, 5, true);
		Assert.assertTrue(result.endsWith("..."));
		
		// Just to test the equal behaviour for characters with > one byte,
		// we set original to a string that contains at least one of these and
		// repeat the calls
		original = "12345\u00E4\u00FC\u00F6\u00DF0";
		result = testString(truncator, original, 5, false);
		Assert.assertFalse(result.endsWith("."));
		result = testString(truncator, original, 5, true);
		Assert.assertTrue(result.endsWith("..."));
		
		// Multi-byte characters first
		original = "\u00E4\u00FC\u00F6\u00DF012345";
		result = testString(truncator, original, 5, false);
		Assert.assertFalse(result.endsWith("."));
		result = testString(truncator, original, 5, true);
		Assert.assertTrue(result.endsWith("..."));
		
		// very tiny areas
		original = "\u00E4";
		result = testString(truncator, original, 5, false);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 2, false);
		Assert.assertSame(original, result);
		// "ä" is 2 bytes in UTF-8. With limit 1 not even one char fits, and "..." (3 bytes) is
		// dropped.
		result = testString(truncator, original, 1, false);
		Assert.assertEquals("", result);
		result = testString(truncator, original, 1, true);
		Assert.assertEquals("", result);
		result = testString(truncator, original, 0, false);
		Assert.assertEquals("", result);
		
		// zero-length strings
		original = "";
		result = testString(truncator, original, 5, false);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 1, false);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 0, false);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 5, true);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 1, true);
		Assert.assertSame(original, result);
		result = testString(truncator, original, 0, true);
		Assert.assertSame(original, result);
	}
	
	public void testExcessLength() throws UnsupportedEncodingException  {
		int limit;

		EncodingAwareStringTruncator truncator = new EncodingAwareStringTruncator(ENC_UTF8);
		
		limit = 3;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("abc", limit));
		limit = 4;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("abc", limit));
		limit = 2;
		// 3 - (2 * 3) / 3 = 1.
		Assert.assertEquals(1, truncator.getEstimatedExcessLength("abc", limit));
		
		limit = 6;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("\u00E4\u00F6\u00FC", limit));
		limit = 8;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("\u00E4\u00F6\u00FC", limit));
		limit = 4;
		// ä, ö and ü take 2 bytes each: 3 - (4 * 3) / 6 = 1.
		Assert.assertEquals(1, truncator.getEstimatedExcessLength("\u00E4\u00F6\u00FC", limit));
		
		limit = 9;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("abc\u00E4\u00F6\u00FC", limit));
		limit = 8;
		// abc plus three 2-byte chars is 9 bytes: 6 - (8 * 6) / 9 = 1.
		Assert.assertEquals(1, truncator.getEstimatedExcessLength("abc\u00E4\u00F6\u00FC", limit));
		
		limit = 1;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("", limit));
		limit = 0;
		Assert.assertEquals(0, truncator.getEstimatedExcessLength("", limit));
	}
		
    public void testUTF16() throws UnsupportedEncodingException  {
    	String original;

    	EncodingAwareStringTruncator truncator = new EncodingAwareStringTruncator(ENC_UTF16);

    	original = "abc";
    
    	String result;

    	// No truncation expected
    	result = testString(truncator, original, 8, true);
    	Assert.assertSame(original, result);
    	// Too long, so truncated
    	result = testString(truncator, original, 3, true);
    	Assert.assertNotSame(original, result);
    	// Too long, but truncator may be too cautious
    	result = testString(truncator, original, 6, true);
    	Assert.assertNotSame(original, result);
    	
    	// Other character layer
    	original = "\u00E4\u00F6\u00FC";
    	result = testString(truncator, original, 8, true);
    	Assert.assertSame(original, result);
    	result = testString(truncator, original, 3, true);
    	Assert.assertNotSame(original, result);
     	result = testString(truncator, original, 6, true);
    	Assert.assertNotSame(original, result);
    	// "..." with its header takes all of 7 bytes, so it is left out.
    	result = testString(truncator, "abcdef", 7, true);
    	Assert.assertEquals("ab", result);
    	// Limit 1 is below the 2-byte header, so the result is empty.
    	result = testString(truncator, original, 1, true);
    	Assert.assertEquals("", result);
    	
    	// zero-length strings
    	original = "";
    	result = testString(truncator, original, 1, true);
    	Assert.assertEquals("", result);
    	result = testString(truncator, original, 0, true);
    	Assert.assertEquals("", result);
    	
    	// Longer string
    	original = "This is a longer string which will be truncated";
    	// Checked only by the assertions inside testString.
    	result = testString(truncator, original, 20, true);
		result = testString(truncator, original, 200, true);
		
		// No truncation expected
		Assert.assertSame(original, result);
    }

	/**
	 * Asserts that the result fits the limit in chars and bytes, ends with "..." where expected,
	 * and that one more original char would exceed the limit.
	 */
	private String testString(EncodingAwareStringTruncator truncator, String string, int limit, boolean eclipses) throws UnsupportedEncodingException {

		String result = truncator.truncate(string, limit, eclipses);

		// Prepare assertion message
		StringBuffer sb = new StringBuffer();
		sb.append("\"").append(string).append("\"-(");
        sb.append(limit).append(",").append(eclipses);
        sb.append(")->\"").append(result).append("\": ");
		String message = sb.toString();
		
		// Check for positive case - emits assertion error in all other cases
        int chars = result.length();
        int bytes = result.getBytes(truncator.getEncoding()).length;
        // Holds whenever the byte check holds, since every char takes at least one byte.
        Assert.assertTrue(message + "string len exceeds limit", chars <= limit);
        Assert.assertTrue(message + "byte length exceeds limit", bytes <= limit);

    	// In case the result is shorter than the original string, it was truncated 
        boolean truncated = chars < string.length();
        if (truncated) {
        	// ...and here is the hard part to test: Was the truncation too much?
            eclipses = eclipses && chars > 3; // Add eclipses if not too short
            if (eclipses) {
                Assert.assertTrue(message + "no eclipses", result.endsWith("..."));
            }
            
            // By adding a char to the result ("..." removed!), it should not fit:
            char toadd = eclipses ? string.charAt(chars-3) : string.charAt(chars);
            String test = result + toadd;
            int testbytes = test.getBytes(truncator.getEncoding()).length;
            Assert.assertTrue(message + "too much truncation", testbytes > limit);
        }
        
        return result;
    	
	}
}
