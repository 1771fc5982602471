package com.garlalio.internal;

/** The signed-in user's account details: active is false for a disabled or anonymous account. */
public final class UserProfile {
    public final boolean active;
    public final String email;

    public UserProfile(boolean active, String email) {
        this.active = active;
        this.email = email;
    }
}
