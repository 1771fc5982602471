/*
 * Wraps a Provider so its value is created on the first get, then shared by every later call and
 * thread.
 */
package com.garlalio.internal;

import com.google.firebase.inject.Provider;

// Computes the value once with double-checked locking, then drops the initializer.
public final class LazyHolder
implements Provider {
    /**
     * A private sentinel marks the value as not yet computed, so a provider that returns null is
     * still cached.
     */
    public static final Object UNSET = new Object();
    public volatile Object value = UNSET;
    public volatile Provider initializer;

    public LazyHolder(Provider initializer) {
        this.initializer = initializer;
    }

    @Override
    public final Object get() {
        Object value = this.value;
        if (value == UNSET) {
            synchronized (this) {
                // The value is read again under the lock, because another thread may have filled
                // it in between the first check and acquiring the lock.
                value = this.value;
                if (value == UNSET) {
                    // If the provider throws, value stays UNSET and the initializer is kept, so
                    // the next get tries again.
                    value = this.initializer.get();
                    this.value = value;
                    // Once value leaves UNSET it is never read again, so dropping the provider
                    // lets it be collected.
                    this.initializer = null;
                }
            }
        }
        return value;
    }
}
