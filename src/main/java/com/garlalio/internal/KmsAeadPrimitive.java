/*
 * Encrypts with a fresh GCM key per message. encrypt draws a random salt and IV; gcm() derives the
 * AES-256 key from the salt with two CMAC blocks under the long-term key, then sets the IV and
 * associated data. The output joins prefix, salt, IV and the GCM result. decrypt checks length and
 * prefix, rebuilds the same Cipher from the stored salt and IV, and lets GCM verify the tag.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * X-AES-GCM AEAD: output prefix || salt || 12-byte IV || AES-256-GCM ciphertext and tag. Each
 * message's GCM key is CMAC(K, [0, 1, 'X', 0] || salt) || CMAC(K, [0, 2, 'X', 0] || salt), the
 * blocks zero-padded to 16 bytes.
 */
public final class KmsAeadPrimitive implements AeadPrimitive2 {
    private static final int IV_SIZE = 12;
    private final SecretKeySpec key;
    private final byte[] outputPrefix;
    private final int saltSize;

    public KmsAeadPrimitive(byte[] key, KeyVariant outputPrefix, int saltSize) {
        this.key = new SecretKeySpec(key, "AES");
        this.outputPrefix = outputPrefix.getBytes();
        this.saltSize = saltSize;
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] saltAndIv = KeyTypes.fromCode(saltSize + IV_SIZE);
        Cipher gcm = gcm(Cipher.ENCRYPT_MODE, saltAndIv, associatedData);
        int start = outputPrefix.length + saltAndIv.length;
        // Arrays.copyOf puts the prefix first and zero-fills the rest. Example: a 5-byte prefix, a
        // 12-byte salt and a 10-byte plaintext give 5 + 24 + 10 + 16 = 55 bytes.
        byte[] out = Arrays.copyOf(outputPrefix, start + gcm.getOutputSize(plaintext.length));
        System.arraycopy(saltAndIv, 0, out, outputPrefix.length, saltAndIv.length);
        gcm.doFinal(plaintext, 0, plaintext.length, out, start);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        int start = outputPrefix.length + saltSize + IV_SIZE;
        // The minimum is prefix, salt, IV and the 16-byte GCM tag, which even an empty plaintext
        // carries.
        if (ciphertext.length < start + 16 || !AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("ciphertext too short or with a wrong prefix");
        }
        Cipher gcm = gcm(Cipher.DECRYPT_MODE, Arrays.copyOfRange(ciphertext, outputPrefix.length, start), associatedData);
        try {
            return gcm.doFinal(ciphertext, start, ciphertext.length - start);
        } catch (AEADBadTagException e) {
            throw new GeneralSecurityException("decryption failed", e);
        }
    }

    private Cipher gcm(int mode, byte[] saltAndIv, byte[] associatedData) throws GeneralSecurityException {
        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
        ecb.init(Cipher.ENCRYPT_MODE, key);
        byte[] derived = new byte[32];
        for (int counter = 1; counter <= 2; counter++) {
            byte[] block = new byte[16];
            block[1] = (byte) counter;
            block[2] = 'X';
            // The salt is copied into the 16-byte block from byte 4, so a saltSize above 12 makes
            // arraycopy throw.
            System.arraycopy(saltAndIv, 0, block, 4, saltSize);
            System.arraycopy(AesCmacPrf.cmac(ecb, block), 0, derived, 16 * (counter - 1), 16);
        }
        Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is the 12 bytes after the salt in saltAndIv, and tags are 128 bits.
        gcm.init(mode, new SecretKeySpec(derived, "AES"), new GCMParameterSpec(128, saltAndIv, saltSize, IV_SIZE));
        if (associatedData != null) {
            gcm.updateAAD(associatedData);
        }
        return gcm;
    }
}
