package com.garlalio.internal;

/**
 * A key whose ciphertexts start with an output prefix: its parameters, the id that goes into the
 * prefix (null when the parameters need none) and the prefix bytes.
 */
public abstract class ScanResultBase extends ObjectEquality {
    public abstract Source getSource();

    public abstract Integer getIdRequirement();

    public abstract KeyVariant getKeyProvider();
}
