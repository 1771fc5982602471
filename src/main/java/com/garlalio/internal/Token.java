/*
 * Value wrapper for a token string, equal to and hashed by that string alone.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class Token {
    public final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof Token)) {
            return false;
        }
        return BrowserHelper.objectsEqual(this.value, ((Token) obj).value);
    }

    @Override
    public final int hashCode() {
        // Arrays.hashCode on one element gives 31 plus the value's hash, or 31 when the value is
        // null.
        return Arrays.hashCode(new Object[]{this.value});
    }

    @Override
    public final String toString() {
        return com.google.android.gms.common.internal.Objects.toStringHelper(this).add("token", this.value).toString();
    }
}
