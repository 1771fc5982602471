package com.garlalio.internal;

/** A REST endpoint of the auth backend: its base address and the settings that add request headers. */
public abstract class TokenRequestBase {
    public final String baseUrl;
    public final LicenseStorage storage;

    public TokenRequestBase(String baseUrl, LicenseStorage storage) {
        this.baseUrl = baseUrl;
        this.storage = storage;
    }

    /** The method's URL with the API key as the key query parameter. */
    public String buildUrl(String path, String apiKey) {
        return baseUrl + path + "?key=" + apiKey;
    }
}
