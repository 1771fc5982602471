/*
 * Computes authentication tags from an AES-CMAC key, an HMAC key, or a ready MacKeySpec. Each
 * constructor fixes what seal uses: the keyed function and tag length, the bytes written before
 * the tag, and the bytes appended to the input. The appended bytes are one zero byte for LEGACY
 * variants and empty otherwise.
 */
package com.garlalio.internal;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

public final class MacCipher implements Placeholder {
    public static final byte[] ONE_ZERO_BYTE = {0};
    public final CipherStep cipher;
    public final int tagLength;
    public final byte[] nonce;
    public final byte[] prefix;

    public MacCipher(AesCmacKey keyData) {
        AesCmacParameters settings = keyData.parameters;
        KeyInstance prfKey = KeyInstance.create(AesCmacPrfParameters.create(settings.keySize), keyData.keyBytes);
        this.cipher = new AesCmacPrf(((KeyVariant) prfKey.keyData.value).getBytes());
        this.tagLength = settings.tagSize;
        this.nonce = keyData.outputPrefix.toByteArray();
        if (settings.variant.equals(CmacVariant.LEGACY)) {
            byte[] bArr = ONE_ZERO_BYTE;
            // A fresh copy is taken, so this instance never shares the static constant array.
            this.prefix = Arrays.copyOf(bArr, bArr.length);
            return;
        }
        this.prefix = new byte[0];
    }

    public MacCipher(KeyHolder keyData) {
        KeysetDescriptor settings = keyData.keyset;
        // The hash type's string form is appended to "HMAC" to name the MAC algorithm, while the
        // key itself is labelled "HMAC" alone.
        String hashType = String.valueOf(settings.hashType);
        SecretKeySpec androidKeysetManager =
                new SecretKeySpec(((KeyVariant) keyData.serialization.value).toByteArray(), "HMAC");
        int tagSize = settings.tagSize;
        this.cipher =
                new MacKeySpec("HMAC" + hashType, androidKeysetManager);
        this.tagLength = tagSize;
        this.nonce = keyData.parameterSet.toByteArray();
        if (settings.variant.equals(HmacVariant.LEGACY)) {
            byte[] bArr = ONE_ZERO_BYTE;
            this.prefix = Arrays.copyOf(bArr, bArr.length);
            return;
        }
        this.prefix = new byte[0];
    }

    public MacCipher(MacKeySpec keySpec, int tagLength) throws InvalidAlgorithmParameterException {
        this.prefix = new byte[0];
        this.cipher = keySpec;
        this.tagLength = tagLength;
        this.nonce = new byte[0];
        // Running the function once on empty input means any exception the key spec raises for
        // this tag length surfaces from the constructor rather than from seal.
        keySpec.transform(tagLength, new byte[0]);
    }

    public final byte[] seal(byte[] data)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, ShortBufferException {
        // Example: a LEGACY key with a 5-byte output prefix and a 16-byte tag MACs the data
        // followed by 0x00 and returns 21 bytes. Non-legacy keys MAC the data alone.
        int length = this.prefix.length;
        if (length > 0) {
            return ObjectEquality.concat(this.nonce, this.cipher.transform(this.tagLength,
                    ObjectEquality.concat(data, this.prefix)));
        }
        return ObjectEquality.concat(this.nonce, this.cipher.transform(this.tagLength, data));
    }
}
