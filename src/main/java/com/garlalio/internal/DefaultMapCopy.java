/*
 * Builds a KeyedRegistry whose entries start as a copy of another registry's,
 * DefaultSettings.INSTANCE by default; a null map throws NullPointerException.
 */
package com.garlalio.internal;

public final class DefaultMapCopy extends KeyedRegistry {
    public DefaultMapCopy() {
        this(DefaultSettings.INSTANCE);
    }

    public DefaultMapCopy(KeyedRegistry map) {
        super();
        map.getClass();
        this.entries.putAll(map.entries);
    }
}
