/*
 * Immutable pair of a CacheKey and a Feature that can serve as a map key, since equals and
 * hashCode both use the two fields.
 */
package com.garlalio.internal;

import com.google.android.gms.common.Feature;

import java.util.Arrays;

public final class KeyFeaturePair {
    public final CacheKey key;
    public final Feature feature;

    public KeyFeaturePair(CacheKey key, Feature feature) {
        this.key = key;
        this.feature = feature;
    }

    @Override
    public final boolean equals(Object object) {
        if (object != null && (object instanceof KeyFeaturePair)) {
            KeyFeaturePair other = (KeyFeaturePair) object;
            return BrowserHelper.objectsEqual(this.key, other.key)
                    && BrowserHelper.objectsEqual(this.feature, other.feature);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode accepts null elements, so a pair with a null key or feature still hashes
        // without throwing.
        return Arrays.hashCode(new Object[]{this.key, this.feature});
    }

    @Override
    public final String toString() {
        // Builds the text from the two named fields through the Play services Objects helper.
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("key", this.key)
                .add("feature", this.feature).toString();
    }
}
