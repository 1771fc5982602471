package com.garlalio.internal;

/** Names the sign-in session that the identity service should end. */
public final class SessionRequest {
    public final String requestId;

    public SessionRequest(String requestId) {
        this.requestId = requestId;
    }
}
