/*
 * Seals and opens AEAD messages with one AES key, framing each ciphertext with the output prefix
 * and a fresh random nonce. Every encrypt and decrypt fetches a cipher from the shared cache and
 * probes it through isCipherSupported. That probe initializes the same cipher object, so the init
 * with the real key must come after it. Decrypt checks length and prefix, reads the nonce in
 * place, then decrypts and verifies the tag.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM-SIV (RFC 8452) through Conscrypt's cipher. Output: output prefix, 12-byte nonce,
 * ciphertext and 16-byte tag.
 */
public final class AesGcmSivCipher implements AeadPrimitive2 {
    /** RFC 8452 C.1: empty plaintext and AAD, key 01 00.., nonce 03 00.. seal to these 16 bytes. */
    public static final byte[] PROBE_DATA = {
        (byte) 0xdc, 0x20, (byte) 0xe2, (byte) 0xd8, 0x3f, 0x25, 0x70, 0x5b,
        (byte) 0xb4, (byte) 0x9e, 0x43, (byte) 0x9e, (byte) 0xca, 0x56, (byte) 0xde, 0x25};

    /**
     * Shared by all instances; cipher() reads from it and treats a null result as an unavailable
     * cipher.
     */
    private static final CipherCache CIPHERS = new CipherCache(7);

    public final byte[] key;
    public final byte[] outputPrefix;

    public AesGcmSivCipher(byte[] key, byte[] outputPrefix) {
        // Only 16- and 32-byte keys pass, so a 24-byte AES key is refused. The checked
        // InvalidKeyException travels inside IllegalArgumentException since the constructor
        // declares no checked exceptions.
        if (key.length != 16 && key.length != 32) {
            throw new IllegalArgumentException(new InvalidKeyException("invalid AES key size " + key.length));
        }
        this.key = key.clone();
        this.outputPrefix = outputPrefix.clone();
    }

    /**
     * Some providers answer to the GCM-SIV name with plain GCM; only a cipher that opens the RFC
     * test vector is taken.
     */
    public static boolean isCipherSupported(Cipher cipher) {
        try {
            byte[] probeKey = new byte[16];
            probeKey[0] = 1;
            byte[] nonce = new byte[12];
            nonce[0] = 3;
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(probeKey, "AES"), new GCMParameterSpec(128, nonce));
            // Passes only when decryption succeeds with an empty result. A cipher that computes a
            // different tag throws, and the catch turns that into false.
            return cipher.doFinal(PROBE_DATA).length == 0;
        } catch (GeneralSecurityException | RuntimeException e) {
            return false;
        }
    }

    private static Cipher cipher() throws GeneralSecurityException {
        Cipher cipher = (Cipher) CIPHERS.get();
        // The probe runs on every call, adding one small decryption before each real operation.
        if (cipher == null || !isCipherSupported(cipher)) {
            throw new GeneralSecurityException("AES GCM SIV cipher is not available or is invalid.");
        }
        return cipher;
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] nonce = new byte[12];
        new SecureRandom().nextBytes(nonce);
        Cipher cipher = cipher();
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        if (associatedData != null && associatedData.length != 0) {
            cipher.updateAAD(associatedData);
        }
        byte[] sealed = cipher.doFinal(plaintext);
        // Layout is prefix, nonce, sealed bytes. With a 5-byte prefix and a 3-byte plaintext,
        // sealed holds 3 + 16 = 19 bytes and out is 5 + 12 + 19 = 36.
        byte[] out = new byte[outputPrefix.length + 12 + sealed.length];
        System.arraycopy(outputPrefix, 0, out, 0, outputPrefix.length);
        System.arraycopy(nonce, 0, out, outputPrefix.length, 12);
        System.arraycopy(sealed, 0, out, outputPrefix.length + 12, sealed.length);
        return out;
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        int start = outputPrefix.length + 12;
        // The minimum is prefix, nonce and tag. With a 5-byte prefix, start is 17, and anything
        // under 33 bytes is rejected before any cipher work.
        if (ciphertext.length < start + 16) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        if (!AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("Decryption failed (OutputPrefix mismatch).");
        }
        Cipher cipher = cipher();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, ciphertext, outputPrefix.length, 12));
        if (associatedData != null && associatedData.length != 0) {
            cipher.updateAAD(associatedData);
        }
        try {
            return cipher.doFinal(ciphertext, start, ciphertext.length - start);
        } catch (AEADBadTagException e) {
            throw new GeneralSecurityException("decryption failed", e);
        }
    }
}
