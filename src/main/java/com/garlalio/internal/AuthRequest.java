package com.garlalio.internal;

/** The request a sign-in operation sends. */
public interface AuthRequest {
}
