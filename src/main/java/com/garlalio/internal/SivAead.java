/*
 * Encryption derives the IV from the data itself with s2v, so the same plaintext and associated
 * data always give the same output. Decryption runs CTR with the stored IV, recomputes s2v over
 * the recovered plaintext, and rejects the result unless both IVs match.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-SIV deterministic AEAD (RFC 5297): the first half of the key authenticates (S2V over the
 * associated data and the plaintext), the second encrypts in CTR mode from the synthetic IV.
 * Output: the output prefix, the 16-byte IV, then the ciphertext.
 */
public final class SivAead implements Marker3 {
    private final AesCmacPrf cmac;
    private final SecretKeySpec ctrKey;
    private final byte[] outputPrefix;

    public SivAead(byte[] key, KeyVariant outputPrefix) throws GeneralSecurityException {
        // The key is split in half: for example, 64 bytes give a 32-byte CMAC key and a 32-byte
        // CTR key.
        if (key.length != 32 && key.length != 48 && key.length != 64) {
            throw new InvalidKeyException("invalid key size: " + key.length + " bytes; key must have 32, 48 or 64 bytes");
        }
        this.cmac = new AesCmacPrf(Arrays.copyOfRange(key, 0, key.length / 2));
        this.ctrKey = new SecretKeySpec(Arrays.copyOfRange(key, key.length / 2, key.length), "AES");
        this.outputPrefix = outputPrefix.getBytes();
    }

    private byte[] s2v(byte[] associatedData, byte[] plaintext) throws GeneralSecurityException {
        // S2V starts from the CMAC of a 16-byte zero block, doubles it and xors in the CMAC of the
        // associated data.
        byte[] d = cmac.transform(16, new byte[16]);
        d = ObjectEquality.xor(AesCmacPrf.dbl(d), cmac.transform(16, associatedData));
        byte[] last;
        // Input of 16 or more bytes gets the running value xored into its last 16 bytes; shorter
        // input is padded with 0x80 and zeros to 16 bytes and xored with the doubled value.
        if (plaintext.length >= 16) {
            last = plaintext.clone();
            for (int i = 0; i < 16; i++) {
                last[plaintext.length - 16 + i] ^= d[i];
            }
        } else {
            byte[] padded = Arrays.copyOf(plaintext, 16);
            padded[plaintext.length] = (byte) 0x80;
            last = ObjectEquality.xor(AesCmacPrf.dbl(d), padded);
        }
        return cmac.transform(16, last);
    }

    private byte[] ctr(byte[] iv, byte[] input, int offset) throws GeneralSecurityException {
        byte[] counter = iv.clone();
        // RFC 5297 clears the top bit of the last two 32-bit words of the counter.
        counter[8] &= 0x7f;
        counter[12] &= 0x7f;
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, ctrKey, new IvParameterSpec(counter));
        // Decryption uses this same call because CTR is symmetric; offset skips the prefix and the
        // IV.
        return cipher.doFinal(input, offset, input.length - offset);
    }

    public byte[] encryptDeterministically(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] iv = s2v(associatedData, plaintext);
        return ObjectEquality.concat(outputPrefix, iv, ctr(iv, plaintext, 0));
    }

    public byte[] decryptDeterministically(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        // The input must be at least the prefix plus 16 IV bytes, so a ciphertext with no body
        // decrypts to an empty plaintext.
        if (ciphertext.length < outputPrefix.length + 16 || !AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("Ciphertext too short or output prefix mismatch");
        }
        byte[] iv = Arrays.copyOfRange(ciphertext, outputPrefix.length, outputPrefix.length + 16);
        byte[] plaintext = ctr(iv, ciphertext, outputPrefix.length + 16);
        // The constant-time comparison of the stored IV with the recomputed one authenticates both
        // the plaintext and the associated data.
        if (!MessageDigest.isEqual(iv, s2v(associatedData, plaintext))) {
            throw new GeneralSecurityException("invalid ciphertext");
        }
        return plaintext;
    }
}
