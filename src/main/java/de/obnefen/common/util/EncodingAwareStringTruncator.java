package de.obnefen.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Utility to truncate {@link java.lang.String}'s to a given maximum byte length,
 * depending on the target encoding.
 * 
 * This is useful when processing outgoing messages with a restriction for the byte length.
 * 
 */
public class EncodingAwareStringTruncator {

	private static final String eclipses = "...";
	
	/**
	 * counter and encoder are shared state. getByteCount is synchronized because each count resets
	 * and reuses them.
	 */
	private ByteCountStream counter;
	
	private OutputStreamWriter encoder;

	private int eclipsesBytes;

	private int headerBytes;

	public EncodingAwareStringTruncator(final String encoding) throws UnsupportedEncodingException {
		counter = new ByteCountStream();
		encoder = new OutputStreamWriter(counter, encoding);
        
		// The first write includes any encoding header (e.g. a byte order mark), the second does not
		int b = getByteCount(eclipses);
        eclipsesBytes  = getByteCount(eclipses);
        // Example: UTF-16 writes a 2-byte byte order mark only on the first write, so "..." counts
        // 8 and then 6, and headerBytes is 2. UTF-8 gives 0.
        headerBytes = b - eclipsesBytes;
	}

	/**
	 * Gets the target encoding.
	 * @return the encoding.
	 */
	public String getEncoding() {
		return encoder.getEncoding();
	}

	/**
	 * Ensures that the string length in bytes does not exceed <CODE>maxBytes</CODE>.
	 * @param string the string to be truncated if necessary.
	 * @param maxBytes the maximum byte count. If <CODE>maxBytes</CODE> does not exceed the byte count of "...", the eclipses parameter is ignored.  
	 * @param eclipses if <code>true</code>, the truncated string ends with "...". This reduces the considered maximum length by the byte count of "...". 
	 * @return the original string, if it fits into <CODE>maxBytes</CODE>. Otherwise, the truncated string.
	 */
	public String truncate(final String string, int maxBytes, boolean eclipses) {
        // Returns the same instance when the string already fits.
        final int byteCount = getByteCount(string);
        if (byteCount <= maxBytes) {
        	return string;
        }

    	// Not even the header fits, so only the empty string can be returned.
    	if (maxBytes <= headerBytes) {
    		return "";
    	}
        
        if (eclipses) {
        	// The header is counted too, so the budget left for the text never falls below it.
        	if (eclipsesBytes + headerBytes >= maxBytes) {
        		eclipses = false;
        	} else {
        		// There's space for eclipses
        		maxBytes = maxBytes - eclipsesBytes;
        	}
        }

        // maxBytes now excludes "..." but still includes the header once, because eclipsesBytes
        // was measured without it.
        int substrsize = findLength(string, byteCount, maxBytes);

        if (eclipses) {
        	return string.substring(0, substrsize) + EncodingAwareStringTruncator.eclipses;
        } else {
       		return string.substring(0, substrsize);
        }
    }

	/**
	 * Starts from a proportional estimate, then steps one char at a time to the longest prefix
	 * whose byte count does not exceed maxBytes.
	 */
	private int findLength(final String string, final int byteCount, int maxBytes) {
		int substrsize = string.length();
		substrsize -= getEstimatedExcessLength(substrsize, byteCount, maxBytes);
		int btc = getByteCount(string, 0, substrsize);
		if (btc < maxBytes) {
			// We are soon below - increase
			while (btc < maxBytes) {
				// Each single-char count carries headerBytes, which is subtracted so the header is
				// counted only once.
				btc = btc + getByteCount(string, substrsize, 1) - headerBytes ;
				substrsize++;
			}
			// The loop exits with btc >= maxBytes; only an exact match keeps the last char.
			if (btc == maxBytes) {						
				// Here, we have substrsize == length of substr
			} else {
				// Here, we've increased too far, make one step back
				substrsize--;
			}
		} else {
			// We are above - decrease
			while (btc > maxBytes) {
				substrsize--;
				btc = btc - (getByteCount(string, substrsize, 1) - headerBytes);
			}
		}
		return substrsize;
	}

	/**
	 * Estimates an excess of characters in the string, as computed by `string.length() - (string in maxBytes up to length toolong)'. The actual using algorithm needs to compute a more correct value.
	 * @param s the string to compute the estimated byte length of.
	 * @param maxBytes the maximum byte count.
	 * @return 0, if the string does probably not exceed <CODE>maxBytes</CODE>.
	 */
    public int getEstimatedExcessLength(final String s, final int maxBytes) {
    	return getEstimatedExcessLength(s.length(), getByteCount(s), maxBytes);
    }
    
	/**
	 * Assumes evenly sized chars: "abc" in UTF-8 with maxBytes 2 gives 3 - (2 * 3) / 3 = 1.
	 * Integer division rounds the kept share down, so the excess tends to come out high.
	 */
	private int getEstimatedExcessLength(final int l, final int byteCount, final int maxBytes) {
		int diff = maxBytes - headerBytes;
		int total = byteCount -headerBytes;
		if (total > 0) {
			if (total > diff) {
				// There is at least one superfluous character when total > diff
				return l - (diff * l) / total;
			} else {
				// total <= diff --> no superfluous character
				return 0;
			}
		} else {
			// No superfluous characters
			return 0;
		}
	}

    /**
     * Gets the byte count of the given string.
     * @param string the string to get the length from
     * @return the characters turned into bytes for the given target encoding.
     */
    public int getByteCount(final String string) {
        return getByteCount(string, 0, string.length());
    }

    /**
     * Gets the byte count of the given string range.
     * @param string the string to get the length from
     * @param off offset
     * @param num number of components
     * @return the characters turned into bytes for the given target encoding.
     */
    synchronized private int getByteCount(final String string, final int off, final int num) {
        try {
			counter.reset();
			// flush pushes bytes still buffered in the encoder into counter before the count is
			// read.
			encoder.write(string, off, num);
            encoder.flush();
        } catch (IOException e) {
            // Cannot happen for ByteCountStream
            throw new RuntimeException(e.toString());
        }
        // headerBytes is added back so every count matches the bytes of a standalone encoding; for
        // example, UTF-16 "abc" counts 8.
        return counter.getByteCount() + headerBytes;
    }

    /**
     * The purpose of this Stream is to serve as counter only -- to make us not
     * generate a buffer with all the output values of the encoder which might be
     * some usages very costly -- an OutputStreamWriter wrapped around a conversion
     * to Base64, for instance.
     */
    private static class ByteCountStream extends OutputStream {

    	/**
    	 * Current byte count.
    	 */
    	private int count;

		public void write(int i) throws IOException {
    		count++;
    	}
    	
    	/**
    	 * Resets the byte count.
    	 */
    	public void reset() {
    		count = 0;
    	}
    	
    	/**
    	 * Gets the current byte count.
    	 * @return the count of bytes, so far, since reset() was last called.
    	 */
    	public int getByteCount() {
    		return count;
    	}
    }
    
}
