package com.garlalio.internal;

/**
 * Records today's heartbeat for the registered user agents.
 */
public interface HeartbeatReporter {
    void prefetchIfUnlocked();
}
