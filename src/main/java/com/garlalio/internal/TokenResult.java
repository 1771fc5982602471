package com.garlalio.internal;

/** The ID token that a token request returns. */
public final class TokenResult {
    public final String token;

    public TokenResult(String token) {
        this.token = token;
    }
}
