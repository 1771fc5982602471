/*
 * Instances are made only through create, which checks the key against its parameters before the
 * private constructor runs. Every key therefore holds 32 key bytes, and has an id exactly when its
 * parameters demand one.
 */
package com.garlalio.internal;

import java.security.GeneralSecurityException;

/** An X-AES-GCM key: its parameters, the 32 key bytes and the output prefix its id gives. */
public final class XAesGcmKey extends ObjectEquality {
    public final XAesGcmParameters parameters;
    public final DetailInfo keyBytes;
    public final KeyVariant outputPrefix;
    public final Integer idRequirement;

    private XAesGcmKey(XAesGcmParameters parameters, DetailInfo keyBytes, KeyVariant outputPrefix, Integer idRequirement) {
        super(0);
        this.parameters = parameters;
        this.keyBytes = keyBytes;
        this.outputPrefix = outputPrefix;
        this.idRequirement = idRequirement;
    }

    public static XAesGcmKey create(XAesGcmParameters parameters, DetailInfo keyBytes, Integer idRequirement) throws GeneralSecurityException {
        // Example: parameters needing an id with idRequirement null, or parameters needing none
        // with idRequirement 5, both throw.
        if (parameters.hasIdRequirement() != (idRequirement != null)) {
            throw new GeneralSecurityException("The id requirement must be set exactly when the parameters have one");
        }
        if (((KeyVariant) keyBytes.value).keyBytes.length != 32) {
            throw new GeneralSecurityException("XAesGcmKey key must be constructed with key of length 32 bytes");
        }
        // Without an id the output prefix is empty, and with one it is the Tink prefix built from
        // that id.
        KeyVariant outputPrefix = idRequirement == null ? KeyVariantFactory.EMPTY_PREFIX : KeyVariantFactory.tinkPrefix(idRequirement);
        return new XAesGcmKey(parameters, keyBytes, outputPrefix, idRequirement);
    }

    @Override
    public final Source getSource() {
        // The key reports its parameters as its source.
        return parameters;
    }

    @Override
    public final Integer getIdRequirement() {
        return idRequirement;
    }
}
