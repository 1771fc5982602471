package com.garlalio.internal;

import com.google.android.gms.tasks.Task;

/**
 * Gives the encoded heartbeats that are waiting to be sent.
 */
public interface HeartbeatSource {
    Task fetchWhenUnlocked();
}
