package com.garlalio.internal;

/** Passed to {@link ClientConnection#onSignOut} to hear when the sign-out is done. */
public interface SignOutCallback {
}
