/*
 * Value type for X-AES-GCM parameters, made of a variant and a salt size; create validates the
 * salt size, instances compare by value, and toString gives a readable form.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class XAesGcmParameters extends AbstractKeyManager {
    public final NamedVariant variant;
    public final int saltSizeBytes;

    public XAesGcmParameters(NamedVariant variant, int saltSizeBytes) {
        this.variant = variant;
        this.saltSizeBytes = saltSizeBytes;
    }

    public static XAesGcmParameters create(NamedVariant variant, int saltSizeBytes) {
        // Accepts 8 to 12 inclusive, so 7 or 13 is refused and 12 passes; the null return is
        // reached only if throwSecurityError returns.
        if (saltSizeBytes < 8 || saltSizeBytes > 12) {
            ErrorThrower.throwSecurityError("Salt size must be between 8 and 12 bytes");
            return null;
        }
        return new XAesGcmParameters(variant, saltSizeBytes);
    }

    @Override
    public final boolean hasIdRequirement() {
        // Every variant except NO_PREFIX_2 needs an ID requirement.
        return variant != NamedVariant.NO_PREFIX_2;
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof XAesGcmParameters)) {
            return false;
        }
        XAesGcmParameters other = (XAesGcmParameters) object;
        return other.variant == this.variant && other.saltSizeBytes == this.saltSizeBytes;
    }

    @Override
    public final int hashCode() {
        // The class object is mixed into the hash along with the variant and salt size that equals
        // compares.
        return Objects.hash(XAesGcmParameters.class, this.variant, Integer.valueOf(this.saltSizeBytes));
    }

    @Override
    public final String toString() {
        StringBuilder ret = MathUtil.newBuilderWithTwo("X-AES-GCM Parameters (variant: ",this.variant.name,"salt_size_bytes: ");
        ret.append(saltSizeBytes);
        ret.append(')');
        return ret.toString();
    }
}
