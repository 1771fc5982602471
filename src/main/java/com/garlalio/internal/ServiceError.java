package com.garlalio.internal;

/** Why a voice-assistant request could not be served. */
public enum ServiceError {
    UNAVAILABLE,
    CONSENT_REQUIRED,
    NETWORK
}
