package com.garlalio.internal;

import java.util.LinkedHashMap;

/**
 * Refuses a key seen again within {@link #windowMillis}; keeps at most {@link #maxEntries} keys and
 * drops the oldest first.
 */
public final class RateLimiter {

    public final int maxEntries;

    public final long windowMillis;

    public final LinkedHashMap entries = new LinkedHashMap();

    public RateLimiter() {
        this.maxEntries = 32;
        this.windowMillis = 60000L;
    }

    public final synchronized boolean tryAcquire(String key, long now) {
        Long then = (Long) this.entries.get(key);
        if (then != null) {
            if (now >= then) {
                if (now - then < this.windowMillis) {
                    return false;
                }
            }
        }
        this.entries.remove(key);
        this.entries.put(key, now);
        while (this.entries.size() > this.maxEntries) {
            this.entries.remove(this.entries.keySet().iterator().next());
        }
        return true;
    }
}
