/*
 * Collects the HMAC key size, tag size, hash and output prefix variant, and checks them before it
 * makes a KeysetDescriptor. The setters check the sizes one at a time. build checks that every
 * field is set and that the tag fits the chosen hash.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** Builds HMAC parameters; the variant starts at no prefix. */
public final class HmacParametersBuilder {
    public Integer keySize;
    public Integer tagSize;
    public HashAlgorithm2 hashType;
    public HmacVariant outputPrefixType = HmacVariant.NO_PREFIX;

    public void setKeySize(int size) throws InvalidAlgorithmParameterException {
        // For example, 16 is accepted and 15 throws.
        if (size < 16) {
            throw new InvalidAlgorithmParameterException("Invalid key size " + size + "; only keys of at least 16 bytes are supported");
        }
        this.keySize = size;
    }

    public void setTagSize(int size) throws GeneralSecurityException {
        // A tag of 10 bytes passes and one of 9 throws.
        if (size < 10) {
            throw new GeneralSecurityException("Invalid tag size " + size + "; must be at least 10 bytes");
        }
        this.tagSize = size;
    }

    /** The tag may not be longer than the hash output. */
    public KeysetDescriptor build() throws GeneralSecurityException {
        // Fields left null by the caller fail here instead of reaching the descriptor.
        if (keySize == null || tagSize == null || hashType == null || outputPrefixType == null) {
            throw new GeneralSecurityException("Key size, tag size, hash type and variant must all be set");
        }
        // Hash output length in bytes: SHA1 20, SHA224 28, SHA256 32, SHA384 48, and any other
        // hash 64.
        int maxTag = hashType == HashAlgorithm2.SHA1 ? 20 : hashType == HashAlgorithm2.SHA224 ? 28
                : hashType == HashAlgorithm2.SHA256 ? 32 : hashType == HashAlgorithm2.SHA384 ? 48 : 64;
        // For example, SHA256 with a 33-byte tag throws, while a 32-byte tag passes.
        if (tagSize > maxTag) {
            throw new GeneralSecurityException("Invalid tag size for " + hashType + "; at most " + maxTag + " bytes");
        }
        return new KeysetDescriptor(keySize, tagSize, hashType, outputPrefixType);
    }
}
