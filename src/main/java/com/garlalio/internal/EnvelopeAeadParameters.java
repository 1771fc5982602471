package com.garlalio.internal;

/**
 * Parameters of a KMS envelope AEAD key: the KMS key URI (the KEK), how a stored DEK template is
 * parsed, and the parameters of the DEKs made for new ciphertexts.
 */
public final class EnvelopeAeadParameters extends AbstractKeyManager {
    public final KeyVariant variant;
    public final String kekUri;
    public final KeyPrefixType dekParsingStrategy;
    public final AbstractKeyManager dekParameters;

    public EnvelopeAeadParameters(KeyVariant variant, String kekUri, KeyPrefixType dekParsingStrategy,
            AbstractKeyManager dekParameters) {
        this.variant = variant;
        this.kekUri = kekUri;
        this.dekParsingStrategy = dekParsingStrategy;
        this.dekParameters = dekParameters;
    }

    @Override
    public boolean hasIdRequirement() {
        return variant != KeyVariant.NO_PREFIX;
    }
}
