/*
 * Collects AES-CTR-HMAC settings one at a time and produces AesCtrHmacParameters. The four size
 * setters reject out-of-range values when they are called. hashType and variant are plain public
 * fields. build then requires every value to be set and checks the tag size against the output
 * length of the chosen hash. Sizes stay null until set, so no size silently falls back to a
 * default.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** Builds AES-CTR-HMAC AEAD parameters; the variant starts at no prefix. */
public final class AesCtrHmacParametersBuilder {
    /**
     * The sizes are boxed so that an unset value is null, which build can tell apart from zero.
     */
    private Integer aesKeySize;
    private Integer hmacKeySize;
    private Integer ivSize;
    private Integer tagSize;
    public HashAlgorithm hashType;
    public KeyVariant variant = KeyVariant.NO_PREFIX;

    public void setAesKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size != 16 && size != 24 && size != 32) {
            throw new InvalidAlgorithmParameterException("Invalid AES key size " + size + "; only 16, 24 or 32 bytes are supported");
        }
        this.aesKeySize = size;
    }

    /**
     * Only a lower bound applies; any size from 16 bytes up is accepted.
     */
    public void setHmacKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size < 16) {
            throw new InvalidAlgorithmParameterException("Invalid HMAC key size " + size + "; must be at least 16 bytes");
        }
        this.hmacKeySize = size;
    }

    /**
     * Accepts 12 through 16 inclusive.
     */
    public void setIvSize(int size) throws GeneralSecurityException {
        if (size < 12 || size > 16) {
            throw new GeneralSecurityException("Invalid IV size " + size + "; must be 12 to 16 bytes");
        }
        this.ivSize = size;
    }

    /**
     * Only the lower bound is checked here; the upper bound depends on the hash and is checked in
     * build.
     */
    public void setTagSize(int size) throws GeneralSecurityException {
        if (size < 10) {
            throw new GeneralSecurityException("Invalid tag size " + size + "; must be at least 10 bytes");
        }
        this.tagSize = size;
    }

    /** Every size, the hash and the variant must be set; the tag may not be longer than the hash output. */
    public AesCtrHmacParameters build() throws GeneralSecurityException {
        // variant starts as NO_PREFIX, but it is a public field that can be set to null, so it is
        // checked too.
        if (aesKeySize == null || hmacKeySize == null || ivSize == null || tagSize == null
                || hashType == null || variant == null) {
            throw new GeneralSecurityException("Key sizes, IV size, tag size, hash type and variant must all be set");
        }
        // maxTag is the output size of each hash in bytes, and any hash not listed gets 64. For
        // example, SHA256 allows a 32-byte tag but rejects 33.
        int maxTag = hashType == HashAlgorithm.SHA1 ? 20 : hashType == HashAlgorithm.SHA224 ? 28
                : hashType == HashAlgorithm.SHA256 ? 32 : hashType == HashAlgorithm.SHA384 ? 48 : 64;
        if (tagSize > maxTag) {
            throw new GeneralSecurityException("Invalid tag size for " + hashType + "; at most " + maxTag + " bytes");
        }
        return new AesCtrHmacParameters(aesKeySize, hmacKeySize, ivSize, tagSize, hashType, variant);
    }
}
