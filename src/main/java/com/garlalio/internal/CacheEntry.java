/*
 * Contract for a cache entry: its key, its value, invalidation, and an expiry test by elapsed
 * time.
 */
package com.garlalio.internal;

public interface CacheEntry {
    Object getKey();

    void invalidate();

    Object getValue();

    boolean isExpired(long elapsedTime);
}
