/*
 * Computes a truncated AES-CMAC tag. transform checks the length, prepares an ECB encryptor for
 * the key and passes it to cmac. cmac derives the subkeys with dbl, then chains the blocks through
 * the encryptor. A new Cipher is created for each call, so calls share only the immutable key
 * spec.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES-CMAC (RFC 4493) as a PRF over AES/ECB of the JCE; output truncated to at most 16 bytes. */
public final class AesCmacPrf implements CipherStep {
    private final SecretKeySpec key;

    public AesCmacPrf(byte[] key) {
        this.key = new SecretKeySpec(key, "AES");
    }

    @Override
    public byte[] transform(int outputLength, byte[] data) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException {
        // Requests longer than one block fail before any cipher work. A shorter length keeps the
        // leading bytes, so 10 gives the first 10 tag bytes.
        if (outputLength > 16) {
            throw new InvalidAlgorithmParameterException("outputLength too large, max is 16 bytes");
        }
        try {
            Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
            ecb.init(Cipher.ENCRYPT_MODE, key);
            return Arrays.copyOf(cmac(ecb, data), outputLength);
        } catch (InvalidKeyException | NoSuchAlgorithmException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new NoSuchAlgorithmException(e);
        }
    }

    /** CMAC of data under the key ecb is initialised with for encryption. */
    static byte[] cmac(Cipher ecb, byte[] data) throws GeneralSecurityException {
        // k1 is the doubled encryption of the zero block. It is doubled once more into k2 only
        // when the last block needs padding.
        byte[] k1 = dbl(ecb.doFinal(new byte[16]));
        // Empty data still counts as one block. For example, 20 bytes give blocks = 2 and complete
        // false: one full block is chained, rest = 4, the 0x80 marker goes at x[4] and k2 is used.
        // 32 bytes give rest = 16 and k1, with no marker.
        int blocks = Math.max(1, (data.length + 15) / 16);
        boolean complete = data.length > 0 && data.length % 16 == 0;
        byte[] x = new byte[16];
        for (int b = 0; b < blocks - 1; b++) {
            for (int i = 0; i < 16; i++) {
                x[i] ^= data[b * 16 + i];
            }
            x = ecb.doFinal(x);
        }
        int rest = data.length - (blocks - 1) * 16;
        for (int i = 0; i < rest; i++) {
            x[i] ^= data[(blocks - 1) * 16 + i];
        }
        byte[] k = complete ? k1 : dbl(k1);
        if (!complete) {
            // Only reached when rest is below 16, so the index stays inside the block; empty data
            // puts the marker at x[0].
            x[rest] ^= (byte) 0x80;
        }
        for (int i = 0; i < 16; i++) {
            x[i] ^= k[i];
        }
        return ecb.doFinal(x);
    }

    /** Doubling in GF(2^128): shift left one bit, reduce by 0x87 on carry out. */
    static byte[] dbl(byte[] block) {
        byte[] result = new byte[16];
        for (int i = 0; i < 16; i++) {
            result[i] = (byte) ((block[i] << 1) | (i < 15 ? (block[i + 1] & 0xff) >>> 7 : 0));
        }
        // The bit carried out is the top bit of byte 0, because the block is treated as
        // big-endian.
        if ((block[0] & 0x80) != 0) {
            result[15] ^= (byte) 0x87;
        }
        return result;
    }
}
