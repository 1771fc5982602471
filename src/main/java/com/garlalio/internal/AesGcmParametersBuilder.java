/*
 * Collects key size, IV size, tag size and variant for AesGcmParameters. Key size is checked at
 * once against 16, 24 and 32 bytes. IV and tag sizes can only be set to their defaults, and build
 * checks them along with presence.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

/** Builds AesGcmParameters, which know only a 12-byte IV and a 16-byte tag. */
public final class AesGcmParametersBuilder {
    private Integer keySize;
    private Integer ivSize;
    private Integer tagSize;
    public KeyMaterialType variant;

    public void setKeySize(int keySize) throws InvalidAlgorithmParameterException {
        if (keySize != 16 && keySize != 24 && keySize != 32) {
            throw new InvalidAlgorithmParameterException(
                    String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", keySize));
        }
        this.keySize = keySize;
    }

    public void useDefaultIvSize() {
        this.ivSize = 12;
    }

    public void useDefaultTagSize() {
        this.tagSize = 16;
    }

    /**
     * Checks run key, variant, IV, tag. An unset IV fails with the same message as a wrong one, so
     * skipping useDefaultIvSize gives IV size must be 12 bytes.
     */
    public AesGcmParameters build() throws GeneralSecurityException {
        if (keySize == null) {
            throw new GeneralSecurityException("Key size is not set");
        }
        if (variant == null) {
            throw new GeneralSecurityException("Variant is not set");
        }
        if (ivSize == null || ivSize != 12) {
            throw new GeneralSecurityException("IV size must be 12 bytes");
        }
        if (tagSize == null || tagSize != 16) {
            throw new GeneralSecurityException("Tag size must be 16 bytes");
        }
        return new AesGcmParameters(keySize, variant);
    }
}
