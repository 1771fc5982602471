package com.garlalio.internal;

/**
 * Key of a stored preference. Two keys with the same name are the same key.
 */
public final class NameKey {
    public final String value;

    public NameKey(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof NameKey && this.value.equals(((NameKey) obj).value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override
    public String toString() {
        return this.value;
    }
}
