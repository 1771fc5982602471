/*
 * Builds an authenticated cipher from a key holder and seals or opens messages with AES in counter
 * mode plus a truncated HMAC. The constructor takes the AES key from inputKey, the HMAC key from
 * outputKey, and the sizes and hash from AesCtrHmacParameters. Encrypt and decrypt share ctr and
 * tag, which make a new Cipher or Mac on every call. Decrypt checks the tag before it decrypts
 * anything, so a message with a bad tag never yields plaintext.
 */
package com.garlalio.internal;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CTR-HMAC AEAD (encrypt-then-MAC): output prefix || IV || AES-CTR ciphertext || tag, where
 * tag = HMAC(associated data || IV || ciphertext || associated-data length in bits, 8 bytes big
 * endian) truncated to the tag size. The IV is the start of the 16-byte counter block.
 */
public final class AesPrimitiveFactory implements AeadPrimitive2 {
    private final SecretKeySpec aesKey;
    private final SecretKeySpec hmacKey;
    private final String macAlgorithm;
    private final int ivSize;
    private final int tagSize;
    private final byte[] outputPrefix;

    private AesPrimitiveFactory(ConfigHolder2 key) {
        AesCtrHmacParameters parameters = (AesCtrHmacParameters) key.parameters;
        this.aesKey = new SecretKeySpec(((KeyVariant) key.inputKey.value).getBytes(), "AES");
        // If hashType.algorithm is "SHA256", this gives "HmacSHA256", the JCA name used by both
        // the key spec and Mac.getInstance in tag.
        this.macAlgorithm = "Hmac" + parameters.hashType.algorithm;
        this.hmacKey = new SecretKeySpec(((KeyVariant) key.outputKey.value).getBytes(), macAlgorithm);
        this.ivSize = parameters.ivSize;
        this.tagSize = parameters.tagSize;
        this.outputPrefix = key.format.getBytes();
    }

    public static AeadPrimitive2 create(ConfigHolder2 key) {
        return new AesPrimitiveFactory(key);
    }

    @Override
    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        byte[] iv = KeyTypes.fromCode(ivSize);
        int start = outputPrefix.length + ivSize;
        // Layout example: a 5-byte prefix, 16-byte IV, 10-byte plaintext and 16-byte tag give a
        // 47-byte output, with the ciphertext at 21 to 30 and the tag at 31 to 46.
        byte[] out = new byte[start + plaintext.length + tagSize];
        System.arraycopy(outputPrefix, 0, out, 0, outputPrefix.length);
        System.arraycopy(iv, 0, out, outputPrefix.length, ivSize);
        // CTR with no padding keeps the ciphertext as long as the plaintext, which the size of out
        // relies on.
        ctr(Cipher.ENCRYPT_MODE, iv).doFinal(plaintext, 0, plaintext.length, out, start);
        // The MAC covers the IV and the ciphertext but not the prefix.
        byte[] tag = tag(associatedData, out, outputPrefix.length, ivSize + plaintext.length);
        System.arraycopy(tag, 0, out, start + plaintext.length, tagSize);
        return out;
    }

    @Override
    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        int start = outputPrefix.length + ivSize;
        if (ciphertext.length < start + tagSize || !AeadImpl.hasPrefix(outputPrefix, ciphertext)) {
            throw new GeneralSecurityException("ciphertext too short or with a wrong prefix");
        }
        // With the sizes above, a 47-byte input gives length 10, and the tag is recomputed over
        // bytes 5 to 30 and compared with the last 16 bytes.
        int length = ciphertext.length - start - tagSize;
        byte[] expected = tag(associatedData, ciphertext, outputPrefix.length, ivSize + length);
        if (!MessageDigest.isEqual(expected, Arrays.copyOfRange(ciphertext, start + length, ciphertext.length))) {
            throw new GeneralSecurityException("invalid MAC");
        }
        byte[] iv = Arrays.copyOfRange(ciphertext, outputPrefix.length, start);
        return ctr(Cipher.DECRYPT_MODE, iv).doFinal(ciphertext, start, length);
    }

    private Cipher ctr(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // The IV is zero-padded or cut to the 16-byte block that AES/CTR needs, so a 12-byte IV
        // ends in 4 zero bytes.
        cipher.init(mode, aesKey, new IvParameterSpec(Arrays.copyOf(iv, 16)));
        return cipher;
    }

    private byte[] tag(byte[] associatedData, byte[] data, int offset, int length) throws GeneralSecurityException {
        // Null associated data counts as empty, so its length field is 0. Five bytes of it give 40
        // bits, written big-endian in 8 bytes.
        byte[] ad = associatedData == null ? new byte[0] : associatedData;
        Mac mac = Mac.getInstance(macAlgorithm);
        mac.init(hmacKey);
        mac.update(ad);
        mac.update(data, offset, length);
        mac.update(ByteBuffer.allocate(8).putLong(8L * ad.length).array());
        return Arrays.copyOf(mac.doFinal(), tagSize);
    }
}
