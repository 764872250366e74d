/*
 * Checks that a BlowfishSignature verifies with the same key, whether given as a string, bytes or
 * words. It also checks that verification fails for another key, for one changed bit in the data
 * or the signature, and for a signature of the wrong length or null.
 */
package de.obnefen.common.blowfish;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestBlowfishSignature extends TestCase {

	public TestBlowfishSignature(String name) {
		super(name);
	}

	public void testSignAndVerify() throws Exception {
		BlowfishSignature signature = new BlowfishSignature("secret key", "UTF-8");
		byte[] data = "The data to be signed".getBytes("UTF-8");
		byte[] sig = signature.sign(data);
		Assert.assertEquals(16, sig.length);
		Assert.assertTrue(signature.verify(data, sig));
		// the same key given as bytes signs alike
		Assert.assertTrue(new BlowfishSignature("secret key\0\0".getBytes("UTF-8")).verify(data, sig));
		// another key does not
		Assert.assertFalse(new BlowfishSignature("other key", "UTF-8").verify(data, sig));
	}

	public void testChangedByte() throws Exception {
		BlowfishSignature signature = new BlowfishSignature(new int[] {1, 2, 3, 4});
		byte[] data = "The data to be signed".getBytes("UTF-8");
		byte[] sig = signature.sign(data);
		// Flipping bit 0 of one data byte must break verification; the bit is flipped back so the
		// next check tests a changed signature alone.
		data[3] ^= 1;
		Assert.assertFalse(signature.verify(data, sig));
		data[3] ^= 1;
		sig[15] ^= 1;
		Assert.assertFalse(signature.verify(data, sig));
	}

	public void testWrongLength() throws Exception {
		BlowfishSignature signature = new BlowfishSignature(new int[] {1, 2});
		byte[] data = new byte[] {1, 2, 3};
		byte[] sig = signature.sign(data);
		byte[] shortSig = new byte[15];
		System.arraycopy(sig, 0, shortSig, 0, 15);
		Assert.assertFalse(signature.verify(data, shortSig));
		// A null signature yields false rather than an exception.
		Assert.assertFalse(signature.verify(data, null));
	}

	public void testEmptyKeyRefused() throws Exception {
		try {
			new BlowfishSignature("", "UTF-8");
			fail("An empty key must be refused");
		} catch (IllegalArgumentException e) {
			// expected
		}
	}
}
