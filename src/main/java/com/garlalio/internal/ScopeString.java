/*
 * Immutable string wrapper whose equality, hash and toString all come from value, so equal strings
 * make equal keys.
 */
package com.garlalio.internal;

import java.util.regex.Pattern;

public final class ScopeString {

    /**
     * Shared precompiled patterns that match a single space and a comma.
     */
    public static final Pattern SPACE = Pattern.compile(" ");

    public static final Pattern COMMA = Pattern.compile(",");

    public final String value;

    public ScopeString(String value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires an exact class match; a null value makes equals and hashCode throw.
        if (obj == null || ScopeString.class != obj.getClass()) {
            return false;
        }
        return value.equals(((ScopeString) obj).value);
    }

    @Override
    public final int hashCode() {
        return value.hashCode();
    }

    @Override
    public final String toString() {
        return value;
    }
}
