package com.garlalio.internal;

/** A provider credential that a sign-in operation signs in or links with. */
public interface AuthCredential {
    /** The sign-in provider's id; never null. */
    String getProvider();

    /** A new credential with the same values. */
    AuthCredential copy();
}
