package de.obnefen.common.blowfish;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The Blowfish block cipher on single 64-bit blocks, encrypting and decrypting in place. The key
 * is given as big-endian 32-bit words. The cipher itself is the JDK's standard Blowfish; one
 * instance may be shared by many threads.
 */
public class Blowfish {

    private final Cipher encryptor;

    private final Cipher decryptor;

    public Blowfish(int[] key) {
        super();
        if (key == null || key.length == 0) {
            throw new IllegalArgumentException("Blowfish needs a key of at least one word");
        }
        byte[] keyBytes = new byte[key.length * 4];
        for (int i = 0; i < key.length; i ++) {
            BlowfishBlock.intToyBytes(key[i], keyBytes, 4 * i);
        }
        try {
            SecretKeySpec spec = new SecretKeySpec(keyBytes, "Blowfish");
            encryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            encryptor.init(Cipher.ENCRYPT_MODE, spec);
            decryptor = Cipher.getInstance("Blowfish/ECB/NoPadding");
            decryptor.init(Cipher.DECRYPT_MODE, spec);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Blowfish key refused: " + e.getMessage());
        }
    }

    public void encrypt(BlowfishBlock block) {
        apply(encryptor, block);
    }

    public void decrypt(BlowfishBlock block) {
        apply(decryptor, block);
    }

    private static void apply(Cipher cipher, BlowfishBlock block) {
        byte[] bytes = new byte[BlowfishBlock.BYTES_PER_BLOCK];
        block.toBytes(bytes, 0);
        try {
            synchronized (cipher) {
                bytes = cipher.doFinal(bytes);
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Blowfish failed: " + e.getMessage());
        }
        block.setBytes(bytes, 0);
    }
}
