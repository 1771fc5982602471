package com.garlalio.internal;

/** The session that a SessionController call keeps across a suspension (SuspendContinuation.session). */
public interface CompletableCallback {
}
