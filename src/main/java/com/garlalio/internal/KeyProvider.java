package com.garlalio.internal;

import java.util.Arrays;

/** An immutable byte string (key material or an output prefix), compared by content. */
public final class KeyProvider {
    public final byte[] bytes;

    public KeyProvider(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Keeps the caller's array: for fresh arrays that nothing else holds. */
    public static KeyProvider create(byte[] bytes) {
        return new KeyProvider(bytes);
    }

    public static KeyProvider fromBytes(byte[] bytes) {
        return new KeyProvider(bytes.clone());
    }

    public static KeyProvider copyFrom(byte[] bytes) {
        return fromBytes(bytes);
    }

    public final byte[] getBytes() {
        return bytes.clone();
    }

    public final byte[] getKey() {
        return getBytes();
    }

    public final byte[] getKeyBytes() {
        return getBytes();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof KeyProvider && Arrays.equals(bytes, ((KeyProvider) o).bytes);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
