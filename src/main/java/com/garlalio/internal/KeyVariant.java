/*
 * Holds either a named constant with null keyBytes or a byte string copied in by of(). equals,
 * hashCode and toString each branch on whether name is set.
 */
package com.garlalio.internal;

import java.util.Arrays;

/**
 * Either a named variant constant (compared by identity, like OutputPrefixType) or an immutable
 * byte string made by of(), compared by content.
 */
public final class KeyVariant {
    public static final KeyVariant TINK = new KeyVariant("TINK", null);
    public static final KeyVariant CRUNCHY = new KeyVariant("CRUNCHY", null);
    public static final KeyVariant NO_PREFIX = new KeyVariant("NO_PREFIX", null);
    public static final KeyVariant SPECIAL = new KeyVariant("SPECIAL", null);

    public final String name;
    public final byte[] keyBytes;

    public KeyVariant(String name, byte[] keyBytes) {
        this.name = name;
        this.keyBytes = keyBytes;
    }

    /** Copies the array, so later changes to it do not reach the value. */
    public static KeyVariant of(byte[] data) {
        if (data == null) {
            throw new NullPointerException("data must be non-null");
        }
        return new KeyVariant(null, data.clone());
    }

    /**
     * Returns a copy. For the named constants keyBytes is null, so this is for values made by
     * of().
     */
    public final byte[] toByteArray() {
        return keyBytes.clone();
    }

    public final byte[] getBytes() {
        return toByteArray();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // A named constant equals only itself, which the identity test above catches. A byte
        // string matches any other unnamed value with the same content.
        return name == null && o instanceof KeyVariant && ((KeyVariant) o).name == null
                && Arrays.equals(keyBytes, ((KeyVariant) o).keyBytes);
    }

    @Override
    public final int hashCode() {
        return name != null ? System.identityHashCode(this) : Arrays.hashCode(keyBytes);
    }

    @Override
    public final String toString() {
        if (name != null) {
            return name;
        }
        StringBuilder sb = new StringBuilder("Bytes(");
        for (byte b : keyBytes) {
            // Each byte becomes two lower-case hex digits, high nibble first: bytes 0x01, 0xAB
            // print as Bytes(01ab).
            sb.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return sb.append(')').toString();
    }
}
