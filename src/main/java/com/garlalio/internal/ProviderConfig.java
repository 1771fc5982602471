package com.garlalio.internal;

/** The reCAPTCHA enforcement state (OFF, AUDIT or ENFORCE) of one sign-in provider. */
public final class ProviderConfig {
    public final String provider;
    public final String enforcementState;

    public ProviderConfig(String provider, String enforcementState) {
        this.provider = provider;
        this.enforcementState = enforcementState;
    }
}
