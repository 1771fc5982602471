/*
 * Encrypts and decrypts with AES-EAX. encrypt draws a random IV of ivSize bytes and passes it to
 * seal, which writes prefix, IV, CTR ciphertext and tag into one array. decrypt checks the prefix
 * and length, recomputes the tag over the ciphertext and compares it before any CTR decryption.
 * Both directions use ecb() as the block cipher for the three OMAC calls, and both use OMAC0 of
 * the IV as the CTR counter block.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-EAX AEAD: output prefix || IV || ciphertext || 16-byte tag. The JCE has no EAX mode, so it
 * is composed of AES-CTR and OMAC (CMAC over AES/ECB): tag = OMAC0(IV) ^ OMAC1(AD) ^ OMAC2(C).
 */
public final class KeyPrimitives implements AeadPrimitive2 {
    private static final int TAG_SIZE = 16;
    private final SecretKeySpec key;
    private final int ivSize;
    private final byte[] outputPrefix;

    private KeyPrimitives(byte[] key, int ivSize, byte[] outputPrefix) {
        this.key = new SecretKeySpec(key, "AES");
        this.ivSize = ivSize;
        this.outputPrefix = outputPrefix;
    }

    public static AeadPrimitive2 create(AesEaxKeyProto key) {
        return new KeyPrimitives(((KeyVariant) key.keyBytes.value).getBytes(), key.parameters.ivSize, key.outputPrefix.getBytes());
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        return seal(KeyTypes.fromCode(ivSize), plaintext, associatedData);
    }

    /**
     * Example: a 5-byte prefix, a 16-byte IV and a 10-byte plaintext give 5 + 16 + 10 + 16 = 47
     * bytes, with the ciphertext at offset 21 and the tag at offset 31.
     */
    byte[] seal(byte[] iv, byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        Cipher ecb = ecb();
        byte[] nonceMac = omac(ecb, 0, iv, 0, iv.length);
        int start = outputPrefix.length + iv.length;
        byte[] out = new byte[start + plaintext.length + TAG_SIZE];
        System.arraycopy(outputPrefix, 0, out, 0, outputPrefix.length);
        System.arraycopy(iv, 0, out, outputPrefix.length, iv.length);
        Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
        ctr.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(nonceMac));
        ctr.doFinal(plaintext, 0, plaintext.length, out, start);
        // The tag is taken over the ciphertext just written into out, not over the plaintext, so
        // decrypt can check it before decrypting.
        byte[] tag = tag(ecb, nonceMac, associatedData, out, start, plaintext.length);
        System.arraycopy(tag, 0, out, start + plaintext.length, TAG_SIZE);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        int start = outputPrefix.length + ivSize;
        // Anything shorter than prefix, IV and tag is refused, so even an empty plaintext needs
        // exactly start + 16 bytes.
        if (ciphertext.length < start + TAG_SIZE || !AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("ciphertext too short or with a wrong prefix");
        }
        int length = ciphertext.length - start - TAG_SIZE;
        Cipher ecb = ecb();
        byte[] nonceMac = omac(ecb, 0, ciphertext, outputPrefix.length, ivSize);
        byte[] expected = tag(ecb, nonceMac, associatedData, ciphertext, start, length);
        byte[] actual = new byte[TAG_SIZE];
        System.arraycopy(ciphertext, start + length, actual, 0, TAG_SIZE);
        // MessageDigest.isEqual compares the full tags. The CTR decryption runs only after a
        // match, so unauthenticated bytes are never returned.
        if (!MessageDigest.isEqual(expected, actual)) {
            throw new GeneralSecurityException("tag mismatch");
        }
        Cipher ctr = Cipher.getInstance("AES/CTR/NoPadding");
        ctr.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(nonceMac));
        return ctr.doFinal(ciphertext, start, length);
    }

    private Cipher ecb() throws GeneralSecurityException {
        Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding");
        ecb.init(Cipher.ENCRYPT_MODE, key);
        return ecb;
    }

    private static byte[] tag(Cipher ecb, byte[] nonceMac, byte[] associatedData, byte[] data, int offset, int length)
            throws GeneralSecurityException {
        // Null associated data is treated as empty, which still yields OMAC1 of one 16-byte block.
        byte[] ad = associatedData == null ? new byte[0] : associatedData;
        byte[] headerMac = omac(ecb, 1, ad, 0, ad.length);
        byte[] dataMac = omac(ecb, 2, data, offset, length);
        for (int i = 0; i < TAG_SIZE; i++) {
            dataMac[i] ^= (byte) (nonceMac[i] ^ headerMac[i]);
        }
        return dataMac;
    }

    /** CMAC of the block [0 .. 0 t] followed by data[offset, offset + length). */
    private static byte[] omac(Cipher ecb, int t, byte[] data, int offset, int length) throws GeneralSecurityException {
        // With t in byte 15, the leading block is 15 zero bytes followed by t, so the three OMACs
        // differ even for equal data.
        byte[] message = new byte[16 + length];
        message[15] = (byte) t;
        System.arraycopy(data, offset, message, 16, length);
        return AesCmacPrf.cmac(ecb, message);
    }
}
