package com.garlalio.internal;

/** An AES-EAX key: its parameters, key bytes, the output prefix its id gives, and that id. */
public final class AesEaxKeyProto extends ObjectEquality {
    public final AesEaxParameters parameters;
    public final DetailInfo keyBytes;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    public AesEaxKeyProto(AesEaxParameters parameters, DetailInfo keyBytes, KeyVariant outputPrefix, Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    @Override
    public final Source getSource() {
        return parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
