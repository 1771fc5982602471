package com.garlalio.internal;

/**
 * Receives a fresh token response for a signed-in user.
 */
public interface UserTokenListener {
    void onResult(TokenInfo result, AuthUser user);
}
