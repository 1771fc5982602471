/*
 * The hash code is the referent's identity hash, captured at construction, so it stays fixed after
 * the referent is cleared.
 */
package com.garlalio.internal;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;

// Weak reference compared by the identity of its referent
public final class IdentityWeakReference extends WeakReference {
    public final int identity;

    public IdentityWeakReference(IllegalStateException key, ReferenceQueue queue) {
        super(key, queue);
        this.identity = System.identityHashCode(key);
    }

    @Override
    public final boolean equals(Object o) {
        // Only the exact class matches, so subclasses are never equal to an instance.
        if (o == null || o.getClass() != IdentityWeakReference.class) {
            return false;
        }
        if (this == o) {
            return true;
        }
        IdentityWeakReference that = (IdentityWeakReference) o;
        // Two references are equal while both point to the same object, or once both are cleared
        // if their stored hashes match.
        return this.identity == that.identity && this.get() == that.get();
    }

    @Override
    public final int hashCode() {
        return this.identity;
    }
}
