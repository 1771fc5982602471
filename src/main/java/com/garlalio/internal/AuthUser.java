package com.garlalio.internal;

/** A signed-in user: its profile, and the name of the app instance it belongs to. */
public final class AuthUser {
    public final String appName;
    public final UserProfile profile;

    public AuthUser(String appName, UserProfile profile) {
        this.appName = appName;
        this.profile = profile;
    }
}
