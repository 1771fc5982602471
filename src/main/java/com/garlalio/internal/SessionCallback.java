package com.garlalio.internal;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/** The nonce a sign-in request sent; an ID token counts only if its nonce claim is that value. */
public final class SessionCallback {
    private final String nonce;

    public SessionCallback(String nonce) {
        this.nonce = nonce;
    }

    /** False for a token without a nonce claim, with another nonce, or that cannot be parsed. */
    public boolean verifyNonce(String idToken) {
        try {
            Object claim = TokenClaims.parseClaims(idToken).get("nonce");
            return claim instanceof String && MessageDigest.isEqual(
                    ((String) claim).getBytes(StandardCharsets.UTF_8), nonce.getBytes(StandardCharsets.UTF_8));
        } catch (TokenParseException e) {
            return false;
        }
    }
}
