package de.obnefen.common.blowfish;

public class BlowfishBlock {

    public static final int BYTES_PER_BLOCK = 8;

    /** The upper 4 bytes of this block. */
    public int hi;

    /** The lower 4 bytes of this block. */
    public int lo;

    public BlowfishBlock() {
        super();
    }

    public BlowfishBlock(int newHi, int newLo) {
        super();
        hi = newHi;
        lo = newLo;
    }

    /**
     * Populates this block from the supplied ints.
     */
    public void setInts(int newHi, int newLo) {
        hi = newHi;
        lo = newLo;
    }

    /**
     * Populates this block from a byte array.
     * The Blowfish block size is 8 bytes (or as
     * many as are supplied if they don't amount
     * to a full block).
     *
     * @param bytes The byte array.
     * @param ofs The offset in the byte array.
     */
    public void setBytes(byte[] bytes, int ofs) {
        int len = bytes.length - ofs;
        if (len < BYTES_PER_BLOCK) {
            hi = bytesToInt(bytes, ofs, len);
            lo = bytesToInt(bytes, ofs + 4, len - 4);
        } else {
            hi = bytesToInt(bytes, ofs);
            lo = bytesToInt(bytes, ofs + 4);
        }
    }

    /**
     * Dissolves this Blowfish block into
     * 4-byte fragments, which are stored
     * within the byte array.
     *
     * @param bytes The byte array which is filled.
     * @param ofs The offset in the byte array.
     */
    public void toBytes(byte[] bytes, int ofs) {
        intToyBytes(hi, bytes, ofs);
        intToyBytes(lo, bytes, ofs + 4);
    }

    /**
     * Copies the values of this block into <code>target</code>.
     */
    public void copyTo(BlowfishBlock target) {
        target.hi = hi;
        target.lo = lo;
    }

    /**
     * Interprets up to four bytes as a big-endian
     * integer. If <code>len</code> is less than 4,
     * then only <code>len</code> bytes will be
     * interpreted as part of the integer; the rest
     * of the int will be set to 0.
     *
     * @param bytes The byte array.
     * @param ofs The offset of the relevant fragment.
     * @param len The number of relevant bytes.
     *
     * @return The big-endian integer.
     */
    private static int bytesToInt(byte[] bytes, int ofs, int len) {
        int max = (len < 4) ? (ofs + len) : ofs + 4;
        int buf = 0;
        int i;
        for (i = ofs; i < max; i ++) {
            buf = buf << 8 | (bytes[i] & 0x000000FF);
        }
        buf = buf << 8 * (4 - (i - ofs));
        return buf;
    }

    /**
     * Interprets four bytes as a big-endian
     * integer.
     *
     * @param bytes The byte array.
     * @param ofs The offset of the relevant fragment.
     *
     * @return The big-endian integer.
     */
    private static int bytesToInt(byte[] bytes, int ofs) {
        int buf = 0;
        buf = (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs ++] & 0x000000FF);
        buf = (buf << 8) | (bytes[ofs] & 0x000000FF);
        return buf;
    }

    /**
     * Encodes an int as 4 bytes, which
     * are placed (big-endian) into the
     * bytes array.
     *
     * @param val The integer to be encoded.
     * @param bytes The byte array to hold the result.
     * @param ofs The offset in the byte array.
     */
    static void intToyBytes(int val, byte[] bytes, int ofs) {
        bytes[ofs + 3] = (byte) (val & 0xFF);
        bytes[ofs + 2] = (byte) (val >>> 8 & 0xFF);
        bytes[ofs + 1] = (byte) (val >>> 16 & 0xFF);
        bytes[ofs] = (byte) (val >>> 24 & 0xFF);
    }
}
