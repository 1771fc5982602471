package com.garlalio.internal;

public final class CacheEntry2 implements CacheEntry {

    public ByteArrayKey key;
    public Object value;
    public long expiresAt;

    /** Returns true while the entry is still valid at the given time; clears it otherwise. */
    @Override
    public final boolean isExpired(long timestamp) {
        // A timestamp equal to expiresAt is still valid. After invalidation, expiresAt is -1, so
        // every later check with a non-negative timestamp fails.
        boolean valid = timestamp <= expiresAt;
        if (!valid) {
            invalidate();
        }
        return valid;
    }

    @Override
    public final Object getKey() {
        return key;
    }

    @Override
    public final Object getValue() {
        return value;
    }

    @Override
    public final void invalidate() {
        this.key = null;
        this.value = null;
        this.expiresAt = -1L;
    }
}
