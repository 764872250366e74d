/*
 * Exercises Blowfish, BlowfishCBC and BlowfishBlock with JUnit 3. The constructor fills parallel
 * tables of keys, plain blocks and expected cipher blocks, plus one CBC vector. Each test builds
 * its own cipher from these fields and does not write to them. The checks cover single-block
 * encryption against expected values, decryption round trips, CBC output against an expected byte
 * string, zero padding after CBC decryption, and byte packing in BlowfishBlock.
 */
package de.obnefen.common.blowfish;

import java.util.Random;

import junit.framework.Assert;
import junit.framework.TestCase;

public class TestBlowfish extends TestCase {

    /** Keys of variable key tests. */
	private int[][] keys;
    
	/** Plain text sequences to be tested. */
    private BlowfishBlock[] plainBytes;
    
    /** The corresponding encrypted texts. */
    private BlowfishBlock[] cipherBytes;
    
    /**
     * Inputs for testCBCTestVector: a four-int key, an eight-byte chaining vector, the plain bytes
     * and the exact bytes that BlowfishCBC.encrypt must return.
     */
    private int[] cbc_key;
    
    private byte[] cbc_iv;
    
    private byte[] cbc_plainBytes;
    
    private byte[] cbc_cipherBytes;
    
	/**
	 * TestSuite(Class) creates one instance per test method, so these tables are rebuilt for every
	 * test.
	 */
	public TestBlowfish(String name) {
		super(name);
		/* 64-bit keys; entry i belongs to plainBytes[i] and cipherBytes[i]. */
		keys = new int[][] {
			new int[2],
			new int[] {-1, -1},
			new int[] {0x30000000, 0},
			new int[] {0x11111111, 0x11111111},
			new int[] {0x01234567, 0x89ABCDEF},
			new int[] {0x11111111, 0x11111111},
			new int[2],
			new int[] {0xFEDCBA98, 0x76543210},
			new int[] {0x7CA11045, 0x4A1A6E57},
			new int[] {0x0131D961, 0x9DC1376E},
			new int[] {0x07A1133E, 0x4A0B2686},
			new int[] {0x3849674C, 0x2602319E},
			new int[] {0x04B915BA, 0x43FEB5B6},
			new int[] {0x0113B970, 0xFD34F2CE},
			new int[] {0x0170F175, 0x468FB5E6},
			new int[] {0x43297FAD, 0x38E373FE},
			new int[] {0x07A71370, 0x45DA2A16},
			new int[] {0x04689104, 0xC2FD3B2F},
			new int[] {0x37D06BB5, 0x16CB7546},
			new int[] {0x1F08260D, 0x1AC2465E},
			new int[] {0x58402364, 0x1ABA6176},
			new int[] {0x02581616, 0x4629B007},
			new int[] {0x49793EBC, 0x79B3258F},
			new int[] {0x4FB05E15, 0x15AB73A7},
			new int[] {0x49E95D6D, 0x4CA229BF},
			new int[] {0x018310DC, 0x409B26D6},
			new int[] {0x1C587F1C, 0x13924FEF},
			new int[] {0x01010101, 0x01010101},
			new int[] {0x1F1F1F1F, 0x0E0E0E0E},
			new int[] {0xE0FEE0FE, 0xF1FEF1FE},
			new int[2],
			new int[] {-1, -1},
			new int[] {0x01234567, 0x89ABCDEF},
			new int[] {0xFEDCBA98, 0x76543210},
		};
        // Indexed in step with keys and cipherBytes. testVariableKeyTestVectors loops to
        // keys.length and reads the other two arrays at the same index, so all three must keep
        // equal length and order.
        plainBytes = new BlowfishBlock[] {
			new BlowfishBlock(0x00000000, 0x00000000),
			new BlowfishBlock(0xFFFFFFFF, 0xFFFFFFFF),
			new BlowfishBlock(0x10000000, 0x00000001),
			new BlowfishBlock(0x11111111, 0x11111111),
			new BlowfishBlock(0x11111111, 0x11111111),
			new BlowfishBlock(0x01234567, 0x89ABCDEF),
			new BlowfishBlock(0x00000000, 0x00000000),
			new BlowfishBlock(0x01234567, 0x89ABCDEF),
			new BlowfishBlock(0x01A1D6D0, 0x39776742),
			new BlowfishBlock(0x5CD54CA8, 0x3DEF57DA),
			new BlowfishBlock(0x0248D438, 0x06F67172),
			new BlowfishBlock(0x51454B58, 0x2DDF440A),
			new BlowfishBlock(0x42FD4430, 0x59577FA2),
			new BlowfishBlock(0x059B5E08, 0x51CF143A),
			new BlowfishBlock(0x0756D8E0, 0x774761D2),
			new BlowfishBlock(0x762514B8, 0x29BF486A),
			new BlowfishBlock(0x3BDD1190, 0x49372802),
			new BlowfishBlock(0x26955F68, 0x35AF609A),
			new BlowfishBlock(0x164D5E40, 0x4F275232),
			new BlowfishBlock(0x6B056E18, 0x759F5CCA),
			new BlowfishBlock(0x004BD6EF, 0x09176062),
			new BlowfishBlock(0x480D3900, 0x6EE762F2),
			new BlowfishBlock(0x437540C8, 0x698F3CFA),
			new BlowfishBlock(0x072D43A0, 0x77075292),
			new BlowfishBlock(0x02FE5577, 0x8117F12A),
			new BlowfishBlock(0x1D9D5C50, 0x18F728C2),
			new BlowfishBlock(0x30553228, 0x6D6F295A),
			new BlowfishBlock(0x01234567, 0x89ABCDEF),
			new BlowfishBlock(0x01234567, 0x89ABCDEF),
			new BlowfishBlock(0x01234567, 0x89ABCDEF),
            new BlowfishBlock(0xFFFFFFFF, 0xFFFFFFFF),
            new BlowfishBlock(0, 0),
            new BlowfishBlock(0, 0),
            new BlowfishBlock(0xFFFFFFFF, 0xFFFFFFFF),
        };
        cipherBytes = new BlowfishBlock[] {
			new BlowfishBlock(0x4EF99745, 0x6198DD78),
			new BlowfishBlock(0x51866FD5, 0xB85ECB8A),
			new BlowfishBlock(0x7D856F9A, 0x613063F2),
			new BlowfishBlock(0x2466DD87, 0x8B963C9D),
			new BlowfishBlock(0x61F9C380, 0x2281B096),
			new BlowfishBlock(0x7D0CC630, 0xAFDA1EC7),
			new BlowfishBlock(0x4EF99745, 0x6198DD78),
			new BlowfishBlock(0x0ACEAB0F, 0xC6A0A28D),
			new BlowfishBlock(0x59C68245, 0xEB05282B),
			new BlowfishBlock(0xB1B8CC0B, 0x250F09A0),
  			new BlowfishBlock(0x1730E577, 0x8BEA1DA4),
  			new BlowfishBlock(0xA25E7856, 0xCF2651EB),
  			new BlowfishBlock(0x353882B1, 0x09CE8F1A),
  			new BlowfishBlock(0x48F4D088, 0x4C379918),
  			new BlowfishBlock(0x432193B7, 0x8951FC98),
  			new BlowfishBlock(0x13F04154, 0xD69D1AE5),
  			new BlowfishBlock(0x2EEDDA93, 0xFFD39C79),
  			new BlowfishBlock(0xD887E039, 0x3C2DA6E3),
  			new BlowfishBlock(0x5F99D04F, 0x5B163969),
  			new BlowfishBlock(0x4A057A3B, 0x24D3977B),
  			new BlowfishBlock(0x452031C1, 0xE4FADA8E),
  			new BlowfishBlock(0x7555AE39, 0xF59B87BD),
  			new BlowfishBlock(0x53C55F9C, 0xB49FC019),
  			new BlowfishBlock(0x7A8E7BFA, 0x937E89A3),
  			new BlowfishBlock(0xCF9C5D7A, 0x4986ADB5),
  			new BlowfishBlock(0xD1ABB290, 0x658BC778),
  			new BlowfishBlock(0x55CB3774, 0xD13EF201),
  			new BlowfishBlock(0xFA34EC48, 0x47B268B2),
  			new BlowfishBlock(0xA7907951, 0x08EA3CAE),
  			new BlowfishBlock(0xC39E072D, 0x9FAC631D),
  			new BlowfishBlock(0x014933E0, 0xCDAFF6E4),
  			new BlowfishBlock(0xF21E9A77, 0xB71C49BC),
  			new BlowfishBlock(0x24594688, 0x5754369A),
  			new BlowfishBlock(0x6B5C5A9C, 0x5D9E0A5A),
		};
        cbc_key = new int[] {0x01234567, 0x89ABCDEF, 0xF0E1D2C3, 0xB4A59687};
        cbc_iv = hexbytes("FEDCBA9876543210");
        // These two pieces make 29 bytes, so encrypt pads them with three zero bytes to 32. That
        // is why the expected cipher text below is 28 + 4 = 32 bytes.
        cbc_plainBytes =
            hexbytes("37363534333231204E6F77206973207468652074696D6520"
                     + "666F722000");
        cbc_cipherBytes =
            hexbytes("6B77B4D63006DEE605B156E27403979358DEB9E7154616D959F1652B"
                     + "D5FF92CC");
        
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}
	
	/**
	 * Reads two hex digits per byte, and a trailing odd digit is dropped by the integer division.
	 * parseInt yields 0 to 255 and the cast wraps the upper half to negative, e.g. "FE" gives 254
	 * and then -2.
	 */
	private static byte[] hexbytes(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i ++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * For each index, encrypts a copy of plainBytes[i] under keys[i] and compares both halves with
	 * cipherBytes[i], then decrypts the same buffer and expects the original halves. Copying keeps
	 * the table entry intact, since encrypt and decrypt change buf in place.
	 */
	public void testVariableKeyTestVectors() {
		for (int i = 0; i < keys.length; i ++) {
            Blowfish cipher = new Blowfish(keys[i]);
            BlowfishBlock buf = new BlowfishBlock();
            plainBytes[i].copyTo(buf);
			cipher.encrypt(buf);
			Assert.assertEquals(cipherBytes[i].hi,buf.hi);
			Assert.assertEquals(cipherBytes[i].lo,buf.lo);
			cipher.decrypt(buf);
			Assert.assertEquals(plainBytes[i].hi,buf.hi);
			Assert.assertEquals(plainBytes[i].lo,buf.lo);
		}
	}
	
	public void testCBCTestVector() {
		BlowfishCBC cipher = new BlowfishCBC(cbc_iv, cbc_key);
		byte[] cip = cipher.encrypt(cbc_plainBytes);
		Assert.assertEquals(cbc_cipherBytes.length, cip.length);
		for (int i = 0; i < cip.length; i ++) {
			Assert.assertEquals(cbc_cipherBytes[i], cip[i]);
		}
	}
	
    /**
     * For each start offset 0 to 7, setBytes reads the 8 - ofs bytes that remain, and toBytes must
     * give them back in order followed by zero bytes. Example, ofs = 3: hi comes from source bytes
     * 3 to 6 and lo from byte 7 shifted into its top byte, so target bytes 0 to 4 match source
     * bytes 3 to 7 and bytes 5 to 7 are 0.
     */
    public void testBlowfishBlock() {
        byte[] sourceBytes = new byte[] {
                0, 1, -1, 2, -2, 127, -127, 100,
        };
        byte[] targetBytes = new byte[BlowfishBlock.BYTES_PER_BLOCK];
        BlowfishBlock block = new BlowfishBlock();
        for (int ofs = 0; ofs < BlowfishBlock.BYTES_PER_BLOCK; ofs ++) {
            block.setBytes(sourceBytes, ofs);
            System.out.println("hi=" + Integer.toHexString(block.hi)
                    + "/lo=" + Integer.toHexString(block.lo));
            block.toBytes(targetBytes, 0);
            for (int i = 0; i < BlowfishBlock.BYTES_PER_BLOCK - ofs; i ++) {
                Assert.assertEquals("ofs=" + ofs + "/i=" + i,
                        sourceBytes[ofs + i],
                        targetBytes[i]);
            }
            for (int i = BlowfishBlock.BYTES_PER_BLOCK - ofs;
                    i < BlowfishBlock.BYTES_PER_BLOCK; i ++) {
                Assert.assertEquals("ofs=" + ofs + "/i=" + i,
                        0,
                        targetBytes[i]);
            }
        }
    }
	
	/**
	 * In UTF-8 the first text is 23 ASCII bytes plus three two-byte letters, 29 bytes in all,
	 * padded with three zeros. The second adds three bytes to make 32, whole blocks with no
	 * padding, so both cases in encrypt are run.
	 */
	public void testCBCEncryption() throws Exception {
		testCBCEncryption(buildIV(), buildKey(8),
				"This is the plain text \u00e4\u00f6\u00fc");
		testCBCEncryption(buildIV(), buildKey(8),
				"This is the plain text \u00e4\u00f6\u00fcxyz");
	}
	
	/**
	 * Bytes up to the plain length must match, and each later byte must be zero padding.
	 * bytesToString drops trailing zeros, which gives back the text only because this text does
	 * not end with a zero byte.
	 */
	public void testCBCEncryption(byte[] iv, int[] k, String plainText)
	throws Exception {
		BlowfishCBC cipher = new BlowfishCBC(iv, k);
		byte[] plainBytes = BlowfishCBC.stringToBytes(plainText, "UTF-8");
		byte[] cipherBytes = cipher.encrypt(plainBytes);
		byte[] plainBytes2 = cipher.decrypt(cipherBytes);
		for (int j = 0; j < plainBytes.length; j ++) {
			Assert.assertEquals(plainBytes[j], plainBytes2[j]);
		}
		for (int j = plainBytes.length; j < plainBytes2.length; j ++) {
			Assert.assertEquals(0, plainBytes2[j]);
		}
		String plainText2 = BlowfishCBC.bytesToString(plainBytes2, "UTF-8");
		Assert.assertEquals(plainText, plainText2);
	}
    
    /**
     * Seeded with 0, so the vector is the same on every run. buildKey uses the same seed for its
     * ints.
     */
    private byte[] buildIV() {
        Random rand = new Random(0);
        byte[] iv = new byte[8];
        for (int i = 0; i < iv.length; i ++) {
            iv[i] = (byte) (rand.nextInt(256) - 128);
        }
        return iv;
    }
    
    private int[] buildKey(int len) {
        Random rand = new Random(0);
        int[] k = new int[len];
        for (int i = 0; i < k.length; i ++) {
            k[i] = rand.nextInt();
        }
        return k;
    }
    
    public void testSymmetry() {
        testSymmetry(new int[] {1, 2, 3, 4});
    }
    
    /**
     * Runs four chosen blocks, including the all-zero one, through a single cipher built from key.
     */
    public void testSymmetry(int[] key) {
        Blowfish cipher = new Blowfish(key);
        testSymmetry(cipher, 0, 0);
        testSymmetry(cipher, 1, 0);
        testSymmetry(cipher, 0, 1);
        testSymmetry(cipher, -234, 12351);
    }

    /**
     * Requires encryption to change both halves of the block in place and decryption to restore
     * them exactly.
     */
    private void testSymmetry(Blowfish cipher, int hi, int lo) {
        BlowfishBlock block = new BlowfishBlock(hi, lo);
        cipher.encrypt(block);
        Assert.assertFalse(block.hi == hi);
        Assert.assertFalse(block.lo == lo);
        cipher.decrypt(block);
        Assert.assertEquals(hi, block.hi);
        Assert.assertEquals(lo, block.lo);
    }
}
