/*
 * Immutable holder for a token string, an active flag and a start and end time, all fixed at
 * construction.
 */
package com.garlalio.internal;

public final class ExpiringToken {
    public final String token;
    public final long startTime;
    public final long endTime;
    public final boolean active;

    public ExpiringToken(boolean active, String token, long startTime, long endTime) {
        this.token = token;
        this.active = active;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
