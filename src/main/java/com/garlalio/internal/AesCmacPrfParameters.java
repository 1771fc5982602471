/*
 * Value object holding an AES-CMAC PRF key size in bytes. The create factory checks the size, but
 * the public constructor takes any value. Equality and hashing depend only on keySize, and no ID
 * requirement applies.
 */
package com.garlalio.internal;

import java.security.InvalidAlgorithmParameterException;
import java.util.Objects;

public final class AesCmacPrfParameters extends KeyFormat {
    /**
     * Key length in bytes, not bits; create accepts only 16 or 32.
     */
    public final int keySize;

    public AesCmacPrfParameters(int keySize) {
        this.keySize = keySize;
    }

    public static AesCmacPrfParameters create(int keySizeBytes) {
        try {
            // Any other size fails, and the message reports bits: 24 bytes is shown as 192.
            if (keySizeBytes != 16 && keySizeBytes != 32) {
                throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 128-bit and 256-bit are supported", Integer.valueOf(keySizeBytes * 8)));
            }
            return new AesCmacPrfParameters(keySizeBytes);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final boolean hasIdRequirement() {
        return false;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof AesCmacPrfParameters)) {
            return false;
        }
        AesCmacPrfParameters other = (AesCmacPrfParameters) obj;
        return other.keySize == this.keySize;
    }

    @Override
    public final int hashCode() {
        // The class is hashed along with the size; equals compares only keySize, so equal objects
        // still hash alike.
        return Objects.hash(AesCmacPrfParameters.class, Integer.valueOf(this.keySize));
    }

    @Override
    public final String toString() {
        return MathUtil.appendToBuilder(new StringBuilder("AesCmac PRF Parameters ("), this.keySize, "-byte key)");
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
