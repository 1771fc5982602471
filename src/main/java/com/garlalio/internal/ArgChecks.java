/*
 * Passes a value through Play services' null check, which throws on null.
 */
package com.garlalio.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class ArgChecks {
    private ArgChecks() {}

    public static <T> T checkNotNull(T value) {
        return Preconditions.checkNotNull(value);
    }
}
