package de.obnefen.common.blowfish;

import java.io.UnsupportedEncodingException;

/**
 * Encrypting and decrypting byte streams with the Blowfish algorithm
 * and Cipher Block Chaining. Since Blowfish operates on 8 bytes, and
 * the plain text will in all likelihood not be a multiple of 8 bytes
 * long, the plain text's length will be padded with zero bytes up to
 * the next multiple of 8. The padding is added to the text when it is
 * encrypted; it is not removed by the decrypt method, but
 * {@link #bytesToString(byte[], String)} strips trailing zero bytes.
 * <p>
 * The Cipher Block Chain initialization vector must be provided with
 * this constructor, and should be 8 bytes long (shorter ivs are padded
 * with zero bytes; longer ivs can be used, but the additional bytes
 * will be ignored). The key is the Blowfish key.</p>
 */
public class BlowfishCBC {

	private byte[] iv;
	private Blowfish cipher;
	
	public BlowfishCBC(byte[] iv, int[] key) {
		super();
		this.iv = iv;
		this.cipher = new Blowfish(key);
	}

	/**
	 * Encrypts the array <code>plainBytes</code>. The algorithm
	 * will pad out the supplied array (not modifying the original)
	 * with zero bytes to the next multiple of
	 * {@link BlowfishBlock#BYTES_PER_BLOCK}, and encrypt this buffer.
	 *  
	 * @param plainBytes The bytes to be encrypted.
	 * @return The encrypted bytes.
	 */
	public byte[] encrypt(byte[] plainBytes) {
		int bytesPerBlock = BlowfishBlock.BYTES_PER_BLOCK;
		int len = plainBytes.length;
		if (len % bytesPerBlock != 0) {
			len += bytesPerBlock - (len % bytesPerBlock);
		}
		byte[] cipherBytes = new byte[len];
		BlowfishBlock chain = new BlowfishBlock();
		BlowfishBlock buf = new BlowfishBlock();
		chain.setBytes(iv, 0);
		for (int ofs = 0; ofs < len; ofs += bytesPerBlock) {
			buf.setBytes(plainBytes, ofs);
			buf.hi ^= chain.hi;
			buf.lo ^= chain.lo;
			cipher.encrypt(buf);
			buf.toBytes(cipherBytes, ofs);
			buf.copyTo(chain);
		}
		return cipherBytes;
	}
	
	/**
	 * Decrypts the supplied byte array.
	 * 
	 * @param cipherBytes The bytes to be decrypted. Must have
	 * been encrypted by the encrypt() method. Note that the decrypted
	 * text may be padded out by "\0" bytes, since the length of the
	 * plain text was rounded up to a multiple of
	 * {@link BlowfishBlock#BYTES_PER_BLOCK}. It is the caller's
	 * responsibility to know the original length of the plain text.
	 * @return The decrypted text, including any padding. The padding
	 * bytes are "\0" (ASCII 0 character) bytes, which can be trivially
	 * removed.
	 */
	public byte[] decrypt(byte[] cipherBytes) {
		int bytesPerBlock = BlowfishBlock.BYTES_PER_BLOCK;
		int len = cipherBytes.length;
		byte[] plainBytes = new byte[len];
		BlowfishBlock chain = new BlowfishBlock();
		BlowfishBlock buf = new BlowfishBlock();
		BlowfishBlock buf2 = new BlowfishBlock();
		chain.setBytes(iv, 0);
		for (int ofs = 0; ofs < len; ofs += bytesPerBlock) {
			buf.setBytes(cipherBytes, ofs);
			buf.copyTo(buf2);
			cipher.decrypt(buf2);
			buf2.hi ^= chain.hi;
			buf2.lo ^= chain.lo;
			buf2.toBytes(plainBytes, ofs);
			buf.copyTo(chain);
		}
		return plainBytes;
	}
	
	public static byte[] stringToBytes(String s, String enc) throws UnsupportedEncodingException {
		return s.getBytes(enc);
	}
	
	public static String bytesToString(byte[] bytes, String enc) throws UnsupportedEncodingException {
		int max = bytes.length;
		while (! (max <= 0 || (bytes[max - 1] != 0))) {
			max --;
		}
		return new String(bytes, 0, max, enc);
	}

}
