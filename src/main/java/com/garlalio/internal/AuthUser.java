package com.garlalio.internal;

/**
 * A signed-in user: its profile, the name of the app instance it belongs to, and its current
 * tokens (replaced on each refresh).
 */
public final class AuthUser {
    public final String appName;
    public final UserProfile profile;
    public TokenInfo token;

    public AuthUser(String appName, UserProfile profile) {
        this.appName = appName;
        this.profile = profile;
    }
}
