/*
 * Returns a string argument unchanged once Play services Preconditions finds it non-empty.
 */
package com.garlalio.internal;

import com.google.android.gms.common.internal.Preconditions;

public final class StringChecks {
    private StringChecks() {}

    public static String checkValid(String value) {
        return Preconditions.checkNotEmpty(value);
    }
}
