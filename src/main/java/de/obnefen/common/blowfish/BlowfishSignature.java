package de.obnefen.common.blowfish;

import de.obnefen.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Creates signatures for binary bytes objects.
 * The signature is the MD5 hash of the bytes,
 * encrypted with Blowfish using a secret key.
 * If the signature method receives the same
 * unsigned bytes and uses the same key, then it
 * produces the same signature bytes (this process
 * is deterministic).
 * <p>
 * The objects are created by passing the secret
 * key (either as an int[], a byte[] (whose length
 * should be divisible by 4) or a String).
 * With this constructed object, one can check
 * signatures for byte arrays (see {@link #verify(byte[], byte[])})
 * or create them (see {@link #sign(byte[])}).</p>
 */
public class BlowfishSignature {
	
	private static Log log = LogFactory.getLog(BlowfishSignature.class);
    private static MessageDigest md = null;
	
	private int[] key;

    private Blowfish cipher;

	/**
	 * Creates a signature checker and creator
	 * using the provided key.
	 * 
	 * @param key The key which is to be used
	 * with the Blowfish algorithm.
	 */
	public BlowfishSignature(int[] key) {
		super();
		this.key = key;
	    cipher = new Blowfish(this.key);
	}
	
	/**
	 * Creates a signature checker and creator
	 * using the provided key.
	 * 
	 * @param bytes The key which is to be used
	 * with the Blowfish algorithm. The length
	 * of the byte array should be a multiple of
	 * four bytes (trailing bytes beyond the last
	 * full int are ignored).
	 */
	public BlowfishSignature(byte[] bytes) {
		super();
        key = new int[bytes.length / 4];
		for (int i = 0; i < key.length; i ++) {
			key[i] = bytesToInt(bytes, 4 * i);
		}
	    cipher = new Blowfish(key);
    }
	
	/**
	 * Creates a signature checker and creator
	 * using the provided key.
	 * 
	 * @param key The key string used to control
	 * Blowfish. Its bytes are padded with zero
	 * bytes to a multiple of four bytes.
	 * @param enc The character encoding used to
	 * convert the string into a byte array.
	 * @throws UnsupportedEncodingException if the
	 * character encoding <code>enc</code> is not
	 * supported on the JVM.
	 */
	public BlowfishSignature(String key, String enc)
		throws UnsupportedEncodingException {
		this(stringBytes(key, enc));
	}
	
	/**
	 * Generates the signature of the supplied bytes.
	 * 
	 * @param bytes The unsigned bytes
	 * for which a signature is to be generated.
	 * @return The 16-byte signature.
	 */
	public byte[] sign(byte[] bytes) {
		byte[] buf = getMD5(bytes);
        BlowfishBlock block = new BlowfishBlock();
        block.setBytes(buf, 0);
        cipher.encrypt(block);
        block.toBytes(buf, 0);
        block.setBytes(buf, BlowfishBlock.BYTES_PER_BLOCK);
        cipher.encrypt(block);
        block.toBytes(buf, BlowfishBlock.BYTES_PER_BLOCK);
        if (log.isDebugEnabled()) {
            log.debug(logBytes("sig", buf));
        }
        return buf;
	}
	
	/**
	 * Checks the signature of <code>bytes</code>.
	 * Note that the bytes are passed as a byte
	 * array, since this allows low-level signature
	 * checking on byte-oriented data.
	 * 
	 * @param bytes The raw bytes (without signature).
	 * @param signature The signature bytes (which were
	 * generated previously by the {@link #sign(byte[])}
	 * method).
	 * @return <code>true</code> if the signature is
	 * non-<code>null</code>, 16 bytes long and agrees
	 * with the bytes.
	 */
	public boolean verify(byte[] bytes, byte[] signature) {
		if (signature == null || signature.length != 16) {
			return false;
		}
		byte[] testBuf = sign(bytes);
		return MessageDigest.isEqual(testBuf, signature);
	}
	
	/**
	 * Computes the MD5 message digest for the input.
	 * 
	 * @param data The data to be digested.
	 * 
	 * @return The MD5 hash.
	 */
	private synchronized static byte[] getMD5(byte[] data) {
		byte[] hash = null;
		try {
			if (md == null) {
			    md = MessageDigest.getInstance("MD5");
			}
			md.reset();
			md.update(data);
			hash = md.digest();
			if (log.isDebugEnabled()) {
			    log.debug(logBytes("md5", hash));
			}
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("MD5 support missing");
		}
		return hash;
	}

	/**
	 * Converts a string to a byte stream. This
	 * method is used to convert the Blowfish key
	 * to raw bytes. The result is padded with zero
	 * bytes to a multiple of 4 bytes in length.
	 *   
	 * @param s The string. Must be non-null.
	 * @param enc The character encoding used to
	 * convert the string into a byte array.
	 * @return The raw bytes for <code>s</code>.
	 * @throws UnsupportedEncodingException if the
	 * character encoding <code>enc</code> is not
	 * supported on the JVM.
	 */
	private static byte[] stringBytes(String s, String enc)
	throws UnsupportedEncodingException {
		byte[] bytes = s.getBytes(enc);
		if (bytes.length % 4 > 0) {
			byte[] bytes2 = new byte[bytes.length + 4 - (bytes.length % 4)];
			System.arraycopy(bytes, 0, bytes2, 0, bytes.length);
			bytes = bytes2;
		}
		return bytes;
	}

    private static int bytesToInt(byte[] bytes, int ofs) {
        int buf = 0;
        buf = (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs] & 0x000000FF);
        return buf;
    }
    
    private static String logBytes(String msg, byte[] bytes) {
        StringBuffer s = new StringBuffer(msg.length() + 5 + 8 * bytes.length);
        s.append(msg).append(": ");
        for (int i = 0; i < bytes.length; i ++) {
            if (i > 0) {
                s.append(", ");
            }
            s.append(bytes[i]);
        }
        s.append(" (");
        s.append(StringUtil.bytesToHex(bytes));
        s.append(")");
        return s.toString();
    }

}
