/*
 * Generates a random key of keyLength bytes from SecureRandom and prints it three ways: as signed
 * decimals, unsigned decimals and hex. main reads name=value arguments, sets the length and calls
 * generateKey before the as... methods, which all read key and so need it set first.
 */
package de.obnefen.common.blowfish;

import de.obnefen.common.util.StringUtil;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

/**
 * Generate a random Blowfish key.
 * 
 */
public class KeyTool {

    private int keyLength = 16;

    private byte[] key;

    public KeyTool() {
        super();
    }

    public void generateKey() {
        Random rand = new SecureRandom();
        key = new byte[keyLength];
        for (int i = 0; i < keyLength; i ++) {
            // nextInt(256) gives 0 to 255, and subtracting 128 maps that onto the whole byte
            // range, e.g. 0 becomes -128 and 255 becomes 127.
            key[i] = (byte) (rand.nextInt(256) - 128);
        }
    }

    public String asSignedBytes() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < key.length; i ++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(key[i]);
        }
        return s.toString();
    }

    public String asUnsignedBytes() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < key.length; i ++) {
            if (i > 0) {
                s.append(',');
            }
            // Masking with 0xFF turns a negative byte into its unsigned value, e.g. -1 becomes
            // 255.
            s.append(((int) key[i]) & 0xFF);
        }
        return s.toString();
    }

    public String asHexBytes() {
        return new String(StringUtil.bytesToHex(key));
    }

    public byte[] getKey() {
        return key;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * Only takes effect at the next generateKey; an existing key keeps its length.
     */
    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public static void main(String[] args) {
        try {
            Properties p = parseArgs(args);
			KeyTool keyTool = new KeyTool();
			keyTool.setKeyLength(Integer.parseInt(p.getProperty("keyLength", "16")));

			keyTool.generateKey();
			System.out.println(keyTool.asSignedBytes());
            System.out.println(keyTool.asUnsignedBytes());
			System.out.println(keyTool.asHexBytes());
			
			System.out.println("Done.");
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    public static Properties parseArgs(String[] args) {
        Properties props = new Properties();
        for (int i = 0; i < args.length; i ++) {
            int j = args[i].indexOf('=');
            // Splits at the first '=', so "a=b=c" gives name "a" and value "b=c". An argument with
            // no '=' or starting with '=' is skipped, and a repeated name keeps its last value.
            if (j > 0) {
                props.setProperty(args[i].substring(0, j),
                        args[i].substring(j + 1));
            }
        }
        return props;
    }

}
