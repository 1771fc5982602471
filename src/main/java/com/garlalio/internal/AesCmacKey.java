/*
 * Value holder that ties an AES-CMAC key's parameters to its key bytes, output prefix and id. The
 * getters return the fields unchanged and nothing is checked, so keeping them consistent is up to
 * the code that constructs it.
 */
package com.garlalio.internal;

/** An AES-CMAC key: its parameters, key bytes, output prefix and id requirement, stored as given. */
public final class AesCmacKey extends AbstractKeyTemplate {
    public final AesCmacParameters parameters;
    public final DetailInfo keyBytes;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    public AesCmacKey(AesCmacParameters parameters, DetailInfo keyBytes, KeyVariant outputPrefix, Integer idRequirement) {
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    @Override
    public final AesCmacParameters getSource() {
        return parameters;
    }

    @Override
    public final KeyVariant getKeyFormat() {
        return outputPrefix;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
