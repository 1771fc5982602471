package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The AES-GCM AEAD of HPKE (RFC 9180, section 7.3) with a 16- or 32-byte key. */
public final class AeadCipher implements NonceCipher {
    public final int keyLength;

    public AeadCipher(int keyLength) {
        this.keyLength = keyLength;
    }

    /** The key length, which the HPKE key schedule derives. */
    @Override
    public int getNonceSize() {
        return keyLength;
    }

    /** The HPKE AEAD identifier: 0x0001 for AES-128-GCM, 0x0002 for AES-256-GCM. */
    @Override
    public byte[] getNonce() {
        return new byte[]{0, (byte) (keyLength == 16 ? 1 : 2)};
    }

    /**
     * Opens the ciphertext and tag that start at {@code offset} of {@code input}; the bytes before
     * it (output prefix and encapsulated key) are skipped. HpkeHybridDecrypt is the caller.
     */
    @Override
    public byte[] seal(byte[] key, byte[] nonce, byte[] input, int offset, byte[] associatedData)
            throws GeneralSecurityException {
        if (key.length != keyLength) {
            throw new InvalidKeyException("Unexpected key length: " + key.length);
        }
        Cipher cipher = (Cipher) GcmSupport.CIPHER.get();
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), GcmSupport.paramSpec(0, nonce.length, nonce));
        cipher.updateAAD(associatedData);
        return cipher.doFinal(input, offset, input.length - offset);
    }
}
