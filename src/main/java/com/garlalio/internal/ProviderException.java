package com.garlalio.internal;

/** No credential provider is set up for the request (a configuration error, not a network one). */
public final class ProviderException extends FormattedException {
    public ProviderException(CharSequence message) {
        super("androidx.credentials.TYPE_GET_CREDENTIAL_PROVIDER_CONFIGURATION_EXCEPTION", message);
    }
}
