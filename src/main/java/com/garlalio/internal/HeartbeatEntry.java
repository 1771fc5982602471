package com.garlalio.internal;

import java.util.List;

/**
 * The dates on which one user agent sent a heartbeat.
 */
public final class HeartbeatEntry {
    public final String agent;
    public final List dates;

    public HeartbeatEntry(String agent, List dates) {
        this.agent = agent;
        this.dates = dates;
    }
}
