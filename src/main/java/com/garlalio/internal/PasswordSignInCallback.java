package com.garlalio.internal;

/** Told when a password sign-in request failed, with the backend's error message. */
public interface PasswordSignInCallback {
    void onFailure(String message);
}
