/*
 * Builds every ciphertext as the output prefix followed by a body, and decrypt undoes the steps in
 * reverse order: it checks and strips the prefix, then opens the body. Whether key is null picks
 * the path. The AES constructor sets key and leaves inner null, and its body is a fresh 12-byte IV
 * plus the GCM output. The other two constructors set inner and leave key null, and their body is
 * whatever inner produces. Each AES call creates its own Cipher and SecureRandom.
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
 * An AEAD with the key's output prefix in front of every ciphertext. The form depends on the
 * constructor: AES-GCM (12-byte IV, 16-byte tag) over the JCE; ChaCha20-Poly1305 (kind 1) or
 * XChaCha20-Poly1305 (kind 2) from whichever provider has the cipher; or another AEAD whose
 * output gets the prefix.
 */
public final class AeadImpl implements AeadPrimitive2 {
    public final byte[] outputPrefix;
    public final byte[] key;
    public final AeadPrimitive2 inner;

    /**
     * The ChaCha path keeps an empty prefix here and hands outputPrefix to the inner cipher, so
     * the prefix is added and checked there and the wrapping below adds nothing. Any kind other
     * than 1 selects XChaCha.
     */
    public AeadImpl(int kind, byte[] key, byte[] outputPrefix) throws GeneralSecurityException {
        this.outputPrefix = new byte[0];
        this.key = null;
        this.inner = kind == 1 ? new ChaChaPolyAead(key, outputPrefix, null) : new XChaChaPolyAead(key, outputPrefix, null);
    }

    /**
     * Only 16- and 32-byte keys pass; a 24-byte key, for example, throws. The key is cloned, so
     * later writes to the caller's array do not reach it.
     */
    public AeadImpl(byte[] key, KeyVariant outputPrefix) throws GeneralSecurityException {
        if (key.length != 16 && key.length != 32) {
            throw new InvalidKeyException("invalid AES key size " + key.length);
        }
        this.key = key.clone();
        this.outputPrefix = outputPrefix.toByteArray();
        this.inner = null;
    }

    public AeadImpl(AeadPrimitive2 inner, byte[] outputPrefix) {
        this.inner = inner;
        this.key = null;
        this.outputPrefix = outputPrefix.clone();
    }

    /**
     * True when data starts with prefix, and an empty prefix always matches. Every prefix byte is
     * OR-ed into diff rather than stopping at the first difference, so the loop length depends
     * only on the prefix length.
     */
    public static boolean hasPrefix(byte[] prefix, byte[] data) {
        if (data.length < prefix.length) {
            return false;
        }
        int diff = 0;
        for (int i = 0; i < prefix.length; i++) {
            diff |= prefix[i] ^ data[i];
        }
        return diff == 0;
    }

    @Override
    public final byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] body;
        if (key == null) {
            body = inner.encrypt(plaintext, associatedData);
        } else {
            // A new random IV for each call means encrypting the same input twice gives different
            // outputs. For example, a 5-byte plaintext becomes a body of 12 + 5 + 16 = 33 bytes
            // before the prefix.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
            // Null associated data is simply not passed to the cipher, which for GCM gives the
            // same tag as empty associated data.
            if (associatedData != null) {
                cipher.updateAAD(associatedData);
            }
            byte[] sealed = cipher.doFinal(plaintext);
            body = new byte[12 + sealed.length];
            System.arraycopy(iv, 0, body, 0, 12);
            System.arraycopy(sealed, 0, body, 12, sealed.length);
        }
        // Output layout is the prefix, then the body, with nothing between them.
        byte[] out = new byte[outputPrefix.length + body.length];
        System.arraycopy(outputPrefix, 0, out, 0, outputPrefix.length);
        System.arraycopy(body, 0, out, outputPrefix.length, body.length);
        return out;
    }

    @Override
    public final byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        if (!hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("Decryption failed (OutputPrefix mismatch).");
        }
        int start = outputPrefix.length;
        if (key == null) {
            byte[] body = new byte[ciphertext.length - start];
            System.arraycopy(ciphertext, start, body, 0, body.length);
            return inner.decrypt(body, associatedData);
        }
        // The input must hold at least the prefix, the 12-byte IV and the 16-byte tag; with a
        // 5-byte prefix that is 33 bytes.
        if (ciphertext.length < start + 12 + 16) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read in place from the 12 bytes after the prefix, with the same 128-bit tag
        // length that encrypt uses.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, ciphertext, start, 12));
        if (associatedData != null) {
            cipher.updateAAD(associatedData);
        }
        try {
            return cipher.doFinal(ciphertext, start + 12, ciphertext.length - start - 12);
        } catch (AEADBadTagException e) {
            throw new GeneralSecurityException("decryption failed", e);
        }
    }
}
