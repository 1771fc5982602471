/*
 * Collects key size, IV size, tag size and variant for AesEaxParameters. Sizes are validated as
 * soon as they are set; build checks only that each value is present. Key size must be 16, 24 or
 * 32 bytes and IV size 12 or 16. The tag size is fixed by useDefaultTagSize, and variant is a
 * public field assigned directly.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** Builds AesEaxParameters, whose tag is always 16 bytes. */
public final class AesEaxParametersBuilder {
    private Integer keySize;
    private Integer ivSize;
    private Integer tagSize;
    public KeyVariant variant;

    public void setKeySize(int keySize) throws InvalidAlgorithmParameterException {
        // A rejected size, for example 20, throws before assignment, leaving any earlier value in
        // place.
        if (keySize != 16 && keySize != 24 && keySize != 32) {
            throw new InvalidAlgorithmParameterException(
                    String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
        }
        this.keySize = keySize;
    }

    public void setIvSize(int ivSize) throws InvalidAlgorithmParameterException {
        if (ivSize != 12 && ivSize != 16) {
            throw new InvalidAlgorithmParameterException(
                    String.format("Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes", ivSize));
        }
        this.ivSize = ivSize;
    }

    public void useDefaultTagSize() {
        this.tagSize = 16;
    }

    /**
     * Checks run in the order key, IV, tag, variant, so the first unset one names the error.
     * tagSize is only checked for presence and is not passed to the constructor.
     */
    public AesEaxParameters build() throws GeneralSecurityException {
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        if (ivSize == null) {
            throw new GeneralSecurityException("IV size is not set");
        }
        if (tagSize == null) {
            throw new GeneralSecurityException("Tag size is not set");
        }
        if (variant == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        return new AesEaxParameters(keySize, ivSize, variant);
    }
}
