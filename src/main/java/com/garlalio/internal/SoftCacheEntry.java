/*
 * Cache entry whose value is held through a soft reference, so the garbage collector may clear it
 * under memory pressure and then enqueue it on the given queue. The owner sets key and expiry
 * after construction. isExpired checks both expiry and the referent before the cache uses an
 * entry.
 */
package com.garlalio.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

public final class SoftCacheEntry extends SoftReference implements CacheEntry {
    public ByteArrayKey key;
    public long expiry;

	public SoftCacheEntry(Object referent, ReferenceQueue referenceQueue) {
		super(referent, referenceQueue);
	}

	// Returns true while the entry is still usable; otherwise clears it.
	@Override
    public final boolean isExpired(long now) {
        // With expiry 1000, a now of 1000 is still valid but 1001 is not; a referent cleared by
        // the collector also fails the check.
        boolean valid = now <= this.expiry && this.get() != null;
        if (!valid) {
            this.invalidate();
        }
        return valid;
    }

    @Override
    public final Object getKey() {
        return this.key;
    }

    @Override
    public final Object getValue() {
        return this.get();
    }

    @Override
    public final void invalidate() {
        this.clear();
        this.key = null;
        // An expiry of -1 makes every later check with a non-negative now fail.
        this.expiry = -1L;
    }
}
