package com.garlalio.internal;

/** A provider credential that a sign-in operation signs in or links with. */
public interface AuthCredential {
}
