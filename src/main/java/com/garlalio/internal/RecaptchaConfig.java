package com.garlalio.internal;

import java.util.List;

/** The project's reCAPTCHA configuration: the enforcement state of each sign-in provider. */
public final class RecaptchaConfig {
    public final List<ProviderConfig> providerConfigs;

    public RecaptchaConfig(List<ProviderConfig> providerConfigs) {
        this.providerConfigs = providerConfigs;
    }
}
