/*
 * Value key that combines an owner, a scope and a tag. The hash is computed once from all three so
 * lookups can reuse it, and equality compares each field pairwise.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class CacheKey {
    public final Dispatcher owner;
    public final ConstantsHolder scope;
    public final String tag;
    public final int hash;

    public CacheKey(Dispatcher owner, ConstantsHolder scope, String tag) {
        this.owner = owner;
        this.scope = scope;
        this.tag = tag;
        // Arrays.hashCode accepts null elements, so a key from the tag-only constructor, with null
        // owner and scope, still hashes.
        hash = Arrays.hashCode(new Object[]{owner, scope, tag});
    }

    /** A key made of a tag alone. */
    public CacheKey(String tag) {
        this(null, null, tag);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj != null) {
            if (obj != this) {
                if (!(obj instanceof CacheKey)) {
                    return false;
                }
                CacheKey other = (CacheKey) obj;
                // If any one field pair fails BrowserHelper.objectsEqual, the keys are unequal.
                if (!BrowserHelper.objectsEqual(owner, other.owner) || !BrowserHelper.objectsEqual(scope, other.scope) || !BrowserHelper.objectsEqual(tag, other.tag)) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return hash;
    }
}
