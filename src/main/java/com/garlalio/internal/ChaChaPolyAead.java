/*
 * Encrypts and decrypts with ChaCha20-Poly1305 through a JCE Cipher. encrypt draws a random nonce,
 * maps it through innerKeyAndNonce to the key and IV the cipher takes, and joins prefix, nonce and
 * sealed bytes. decrypt checks the length and prefix, slices the nonce back out and runs the same
 * mapping. Subclasses can pass another nonceSize and override innerKeyAndNonce.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * ChaCha20-Poly1305 (RFC 8439) through a JCE cipher. Output: the key's output prefix, the 12-byte
 * nonce, then ciphertext and 16-byte tag.
 */
public class ChaChaPolyAead implements AeadPrimitive2 {
    public final byte[] key;
    public final byte[] outputPrefix;
    public final Provider provider;
    public final int nonceSize;

    public ChaChaPolyAead(byte[] key, byte[] outputPrefix, Provider provider) throws GeneralSecurityException {
        // The default nonce is 12 bytes, which the base innerKeyAndNonce passes through as the IV
        // unchanged.
        this(key, outputPrefix, provider, 12);
    }

    protected ChaChaPolyAead(byte[] key, byte[] outputPrefix, Provider provider, int nonceSize)
            throws GeneralSecurityException {
        // Any length other than 32 fails before any state is stored.
        if (key.length != 32) {
            throw new java.security.InvalidKeyException("The key length in bytes must be 32.");
        }
        // Both arrays are cloned, so later changes to the caller's arrays do not reach this
        // instance.
        this.key = key.clone();
        this.outputPrefix = outputPrefix.clone();
        this.provider = provider;
        this.nonceSize = nonceSize;
    }

    /** A ChaCha20-Poly1305 cipher, from Conscrypt when it loads, else from the platform. */
    public static Cipher getCipher() throws GeneralSecurityException {
        Provider conscrypt = SecurityProviders.conscrypt();
        if (conscrypt != null) {
            // If Conscrypt lacks this transformation, the exception is dropped and the platform
            // name is tried; a failure there propagates.
            try {
                return Cipher.getInstance("ChaCha20/Poly1305/NoPadding", conscrypt);
            } catch (GeneralSecurityException ignored) {
                // the platform's cipher below
            }
        }
        return Cipher.getInstance("ChaCha20-Poly1305");
    }

    private Cipher newCipher() throws GeneralSecurityException {
        // With no provider given, getCipher chooses one.
        if (provider == null) {
            return getCipher();
        }
        // Prefers the name the provider registers as a Cipher service, else the
        // transformation-style name; getInstance throws if neither exists.
        String name = provider.getService("Cipher", "ChaCha20-Poly1305") != null
                ? "ChaCha20-Poly1305" : "ChaCha20/Poly1305/NoPadding";
        return Cipher.getInstance(name, provider);
    }

    /** The key and 12-byte nonce that the inner ChaCha20-Poly1305 uses for this nonce. */
    protected byte[][] innerKeyAndNonce(byte[] nonce) throws GeneralSecurityException {
        return new byte[][] {key, nonce};
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] nonce = new byte[nonceSize];
        // A fresh random nonce on every call keeps the key and nonce pair from repeating.
        new SecureRandom().nextBytes(nonce);
        byte[][] inner = innerKeyAndNonce(nonce);
        Cipher cipher = newCipher();
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(inner[0], "ChaCha20"), new IvParameterSpec(inner[1]));
        // Null and empty associated data are both skipped and authenticate alike.
        if (associatedData != null && associatedData.length != 0) {
            cipher.updateAAD(associatedData);
        }
        byte[] sealed = cipher.doFinal(plaintext);
        // Example: a 5-byte prefix, 12-byte nonce and 10-byte plaintext give 26 sealed bytes (10
        // plus the 16-byte tag), so out is 43 bytes.
        byte[] out = new byte[outputPrefix.length + nonceSize + sealed.length];
        System.arraycopy(outputPrefix, 0, out, 0, outputPrefix.length);
        System.arraycopy(nonce, 0, out, outputPrefix.length, nonceSize);
        System.arraycopy(sealed, 0, out, outputPrefix.length + nonceSize, sealed.length);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        int start = outputPrefix.length + nonceSize;
        // The minimum is prefix plus nonce plus the 16-byte tag; with a 5-byte prefix, anything
        // under 33 bytes fails before any cipher work.
        if (ciphertext.length < start + 16) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        if (!AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("Decryption failed (OutputPrefix mismatch).");
        }
        byte[][] inner = innerKeyAndNonce(Arrays.copyOfRange(ciphertext, outputPrefix.length, start));
        Cipher cipher = newCipher();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(inner[0], "ChaCha20"), new IvParameterSpec(inner[1]));
        if (associatedData != null && associatedData.length != 0) {
            cipher.updateAAD(associatedData);
        }
        try {
            // Only the bytes after prefix and nonce go to the cipher; a bad tag is rewrapped so
            // callers see a GeneralSecurityException.
            return cipher.doFinal(ciphertext, start, ciphertext.length - start);
        } catch (AEADBadTagException e) {
            throw new GeneralSecurityException("decryption failed", e);
        }
    }
}
