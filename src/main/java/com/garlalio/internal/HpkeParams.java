package com.garlalio.internal;

import java.util.Objects;

/** HPKE parameters: the KEM, KDF and AEAD and the output prefix variant (TINK, CRUNCHY, NO_PREFIX). */
public final class HpkeParams extends Source {
    public final HpkeKemAlgorithm kemId;
    public final HpkeKdfAlgorithm kdfId;
    public final HpkeAeadAlgorithm aeadId;
    public final KeyVariant variant;

    public HpkeParams(HpkeKemAlgorithm kemId, HpkeKdfAlgorithm kdfId, HpkeAeadAlgorithm aeadId, KeyVariant variant) {
        this.kemId = kemId;
        this.kdfId = kdfId;
        this.aeadId = aeadId;
        this.variant = variant;
    }

    @Override
    public final boolean hasIdRequirement() {
        return variant != KeyVariant.NO_PREFIX;
    }

    /** The output prefix a key with this id carries: TINK's or the legacy one, none without a prefix. */
    public final KeyVariant outputPrefix(Integer idRequirement) {
        if (variant == KeyVariant.NO_PREFIX) {
            return KeyVariantFactory.EMPTY_PREFIX;
        }
        return variant == KeyVariant.TINK ? KeyVariantFactory.tinkPrefix(idRequirement) : KeyVariantFactory.legacyPrefix(idRequirement);
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof HpkeParams)) {
            return false;
        }
        HpkeParams other = (HpkeParams) o;
        return kemId == other.kemId && kdfId == other.kdfId && aeadId == other.aeadId && variant == other.variant;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(HpkeParams.class, kemId, kdfId, aeadId, variant);
    }

    @Override
    public final String toString() {
        return "HpkeParameters(variant=" + variant + ", kemId=" + kemId + ", kdfId=" + kdfId + ", aeadId=" + aeadId + ")";
    }
}
