package com.garlalio.internal;

/** Parameters of a key type that no parser is registered for, kept in their serialized form. */
public final class FallbackKeyFormat extends Source {
    public final EncryptedAccountStore serialization;

    public FallbackKeyFormat(EncryptedAccountStore serialization) {
        this.serialization = serialization;
    }

    /** Every output prefix except RAW carries the key id. */
    @Override
    public boolean hasIdRequirement() {
        return serialization.context != OutputPrefixType.RAW;
    }
}
