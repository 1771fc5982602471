package com.garlalio.internal;

/**
 * A Google credential for sign-in: the ID token from Google sign-in, and an access token when
 * there is one.
 */
public final class TokenRequest {
    public final String idToken;
    public final String accessToken;

    public TokenRequest(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }
}
