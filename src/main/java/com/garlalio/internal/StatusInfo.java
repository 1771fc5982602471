/*
 * Mutable holder of timestamps, progress, volume, two flags and a label, with public fields and no
 * logic.
 */
package com.garlalio.internal;

public final class StatusInfo {
    public long creationTime;
    public long lastUpdateTime;
    public long expiryTime;
    public float progress;
    public float volume;
    public boolean active;
    public boolean muted;
    public String label;
}
