package com.garlalio.internal;

/** The backend client a sign-in operation sends its request through. */
public interface AuthClient {
}
