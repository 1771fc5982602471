/*
 * Immutable ChaCha20-Poly1305 parameters that differ only in their output variant. Equality,
 * hashing, the text form and the id-requirement flag are all derived from that single field.
 */
package com.garlalio.internal;

import java.util.Objects;

public final class ChaCha20Poly1305Parameters extends AbstractKeyManager {
    public final NamedVariant variant;

    public ChaCha20Poly1305Parameters(NamedVariant variant) {
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // NO_PREFIX_1 is the only variant that needs no key id; every other variant requires one.
        return this.variant != NamedVariant.NO_PREFIX_1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ChaCha20Poly1305Parameters)) {
            return false;
        }
        ChaCha20Poly1305Parameters parameters = (ChaCha20Poly1305Parameters)obj;
        return parameters.variant == this.variant;
    }

    @Override
    public final int hashCode() {
        // Including the class in the hash keeps it apart from other parameter types that might
        // hash the same variant.
        return Objects.hash(ChaCha20Poly1305Parameters.class, this.variant);
    }

    @Override
    public final String toString() {
        return "ChaCha20Poly1305 Parameters (variant: " + this.variant.name + ")";
    }
}
