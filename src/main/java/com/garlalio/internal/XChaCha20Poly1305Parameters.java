/*
 * Defines XChaCha20-Poly1305 parameters made of the variant alone. Equality and the hash depend
 * only on that variant, so two instances with the same variant match as map keys.
 */
package com.garlalio.internal;

import java.util.Objects;

/** XChaCha20-Poly1305 parameters: only the output prefix variant (TINK, CRUNCHY or NO_PREFIX). */
public final class XChaCha20Poly1305Parameters extends AbstractKeyManager {
    public final KeyVariant variant;

    public XChaCha20Poly1305Parameters(KeyVariant variant) {
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        // Every variant except NO_PREFIX, null included, reports an id requirement.
        return this.variant != KeyVariant.NO_PREFIX;
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof XChaCha20Poly1305Parameters && ((XChaCha20Poly1305Parameters) o).variant == variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(XChaCha20Poly1305Parameters.class, variant);
    }

    @Override
    public final String toString() {
        return "XChaCha20Poly1305 Parameters (variant: " + variant + ")";
    }
}
