/*
 * Converts bytes to and from base-64 text with a configurable 64-character alphabet and padding
 * character. The constructors store the alphabet and build betalph, a table from character code to
 * alphabet index that decoding needs. Encoding and decoding work in groups of three bytes and four
 * characters, and the last group is padded or read according to the padding count. Two shared
 * instances are created on first use, one with DEFAULT_ALPHABET and one with OBNEFEN_ALPHABET and
 * '$' padding, and are returned by synchronized accessors. Encoding and decoding change no fields.
 */
package de.obnefen.common.util;

/**
 * Implementation of base-64 encoding algorithm. The default instances of this
 * class ({@link #defaultInstance()} and {@link #obnefenInstance()}) are thread-safe;
 * if you created your own instances, they are <em>not</em> necessarily thread-safe. 
 */
public class Base64Encoder
{
	/** Standard base-64 alphabet. */
	public static final String DEFAULT_ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
	public static final char DEFAULT_PADDING = '=';

	/** Alphabet used by {@link #obnefenInstance()}. */
	public static final String OBNEFEN_ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
	public static final char OBNEFEN_PADDING = '$';

	private static final byte NULL_BYTE = 0;

	private static Base64Encoder defaultInstance;
	private static Base64Encoder obnefenInstance;

	private char[] alphabet;
	private char padding;
	private int[] betalph;
	
	/**
	 * Synchronized, so concurrent first calls create only one instance.
	 */
	public static synchronized Base64Encoder defaultInstance()
	{
		if (defaultInstance == null)
		{
			defaultInstance = new Base64Encoder();
		}
		return defaultInstance;
	}
	
	
	public static synchronized Base64Encoder obnefenInstance()
	{
		if (obnefenInstance == null)
		{
			obnefenInstance = new Base64Encoder(OBNEFEN_ALPHABET, OBNEFEN_PADDING);
		}
		return obnefenInstance;
	}
	
	
	public Base64Encoder()
	{
		this(DEFAULT_ALPHABET, DEFAULT_PADDING);
	}

	
	/**
	 * Create an instance using the given <code>alphabet</code> 
	 * which is used for encoding and decoding.  
	 */
	public Base64Encoder(String alphabet, char padChar)
	{
		this(alphabet.toCharArray(), padChar);
	}
	

	/**
	 * Create an instance using the given <code>alphabet</code> 
	 * which is used for encoding and decoding.  
	 */
	public Base64Encoder(char[] alphabet, char padChar)
	{
		// The char[] is kept as passed, and the reverse table is built from it once, so the caller
		// must not change the array afterwards.
		padding = padChar;
		this.alphabet = alphabet;
		this.betalph = buildBetalph(this.alphabet);
	}
	
	
	/**
	 * Builds the reverse lookup table from character to alphabet index.
	 */
	private static int[] buildBetalph(char[] alphabet)
	{
		// The table holds the largest character code plus one slots, so each alphabet character
		// indexes it directly; for DEFAULT_ALPHABET the largest is 'z' (122), giving 123 slots,
		// and codes in that range that are not in the alphabet read as 0.
		int max = 0;
		for (int i = 0; i < alphabet.length; i++)
		{
			if (max < (int)alphabet[i])
			{
				max = (int)alphabet[i];
			}
		}

		int[] betalph = new int[max+1];
		for (int i = 0; i < alphabet.length; i++)
		{
			betalph[alphabet[i]] = i;
		}
		
		return betalph;
	}

	
	/**
	 * Encodes the original bytes into a base-64 string.
	 * 
	 * @param originalBytes the original bytes.
	 * @return the encoded string.
	 */
	public String encode(byte[] originalBytes)
	{
		if (originalBytes == null)
		{
			return null;
		}

		return doEncode(originalBytes);
	}

	
	private String doEncode(byte[] originalBytes)
	{
		final int no = originalBytes.length;
		// np counts the padding characters needed: inputs of 3, 4 and 5 bytes give 0, 2 and 1.
		final int np = (3 - (no % 3)) % 3;
		// For 5 bytes: np is 1 and nc is 4*(6/3) = 8 characters.
		final int nc = 4 * ((no + np) / 3);
		
		char[] chars = new char[nc];

		int ic=0;
		int io; 
		// Handles full groups only: with 5 bytes it runs for io=0 and stops at 3, leaving the last
		// two bytes to the padded branch; with 1 byte it does not run.
		for (io=0; io < no-2; io+=3)
		{
			encode(chars, ic, originalBytes[io], originalBytes[io+1], originalBytes[io+2]);
			ic += 4;
		}
		
		if (np == 1)
		{
			// Missing input bytes are filled with zero so the shared encode can run; the
			// characters they produce are then overwritten with padding.
			encode(chars, ic, originalBytes[no-2], originalBytes[no-1], NULL_BYTE);
			chars[ic+3] = padding; 
		}
		else if (np == 2)
		{
			encode(chars, ic, originalBytes[no-1], NULL_BYTE, NULL_BYTE);
			chars[ic+3] = padding; 
			chars[ic+2] = padding; 
		}
		
		return new String(chars);
	}


	public byte[] decode(String cipherText)
	{
		if (cipherText == null)
		{
			return null;
		}

		char[] chars = cipherText.toCharArray();
		// Empty text decodes to an empty array; the char[] overload reads chars[nc-2], which needs
		// at least two characters.
		if (chars.length == 0)
		{
			return new byte[0]; 
		}
		
		return doEncode(chars);
	}

	
	private byte[] doEncode(char[] chars)
	{
		final int nc = chars.length;
		// Padding is found from the last two characters: "xx==" gives 2 and "xxx=" gives 1.
		final int np = (chars[nc-2] == padding) ? 2 : ( (chars[nc-1] == padding) ? 1 : 0 );
		// For example, 8 characters with one padding character give 3*2-1 = 5 bytes.
		final int no = 3 * (nc/4) - np;
		
		byte[] originalBytes = new byte[no];

		int io=0;
		int ic;
		// Stops before the last group, which goes to the padding-aware decode; that decode writes
		// only 3-np bytes and so stays inside the array.
		for (ic=0; ic < nc-4; ic+=4)
		{
			decode(originalBytes, io, chars[ic], chars[ic+1], chars[ic+2], chars[ic+3]);
			io += 3;
		}

		decode(originalBytes, io, chars[ic], chars[ic+1], chars[ic+2], chars[ic+3], np);

		return originalBytes;
	}


	private void encode(char[] chars, int ofs, byte o1, byte o2, byte o3)
	{
		// &0xff turns the signed byte into 0..255 before shifting, because (byte)0xFF would
		// otherwise shift as -1. Each character takes 6 bits: the top 6 of o1, then 2 of o1 with 4
		// of o2, then 4 of o2 with 2 of o3, then the low 6 of o3.
		chars[ofs+0] = alphabet[((int)o1&0xff) >> 2];
		chars[ofs+1] = alphabet[((((o1&3) << 4) | ((o2&0xff) >> 4)) & 0x3f)];
		chars[ofs+2] = alphabet[((((o2&0xf) << 2) | ((o3&0xff) >> 6)) & 0x3f)];
		chars[ofs+3] = alphabet[((o3)&0x3f)];
	}


	private void decode(byte[] originalBytes, int ob, char c1, char c2, char c3, char c4)
	{
		// Each lookup gives a 6-bit value from 0 to 63, so the shifts below rebuild three bytes
		// from 24 bits; the (byte) casts drop the bits above 8.
		byte b1 = (byte)(betalph[(int)c1]);
		byte b2 = (byte)(betalph[(int)c2]);
		byte b3 = (byte)(betalph[(int)c3]);
		byte b4 = (byte)(betalph[(int)c4]);
		originalBytes[ob] = (byte)((b1 << 2) | (b2 >> 4));
		originalBytes[ob+1] = (byte)(((b2 & 0xf) << 4) | (b3 >> 2));
		originalBytes[ob+2] = (byte)(((b3 & 0x3) << 6) | b4);
	}
	

	private void decode(byte[] originalBytes, int ob, char c1, char c2, char c3, char c4, int np)
	{
		byte b1 = (byte)(betalph[(int)c1]);
		byte b2 = (byte)(betalph[(int)c2]);
		byte b3 = (byte)(betalph[(int)c3]);
		byte b4 = (byte)(betalph[(int)c4]);
		originalBytes[ob] = (byte)((b1 << 2) | (b2 >> 4));
		// For np 1 the third byte is skipped, and for np 2 the second and third bytes are skipped,
		// since those bits came from padding.
		if (np < 2)
		{
			originalBytes[ob+1] = (byte)(((b2 & 0xf) << 4) | (b3 >> 2));
			if (np < 1)
			{
				originalBytes[ob+2] = (byte)(((b3 & 0x3) << 6) | b4);
			}
		}
	}
	
	
}
