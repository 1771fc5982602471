/*
 * Wraps a byte array as a map key that compares by content and caches its hash. The array is held,
 * not copied, so its contents must not change while the key is in use.
 */
package com.garlalio.internal;

import java.util.Arrays;

public final class ByteArrayKey {

    public final byte[] bytes;
    public volatile int cachedHash;

    public ByteArrayKey(byte[] data) {
        this.bytes = data;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ByteArrayKey)) {
            return false;
        } else {
            ByteArrayKey that = (ByteArrayKey) other;
            return Arrays.equals(this.bytes, that.bytes);
        }
    }

    @Override
    public final int hashCode() {
        int h = this.cachedHash;
        // Zero marks a hash not yet computed. The sum ignores byte order: {1, 2} and {2, 1} both
        // give 3 + 37 + 74 = 114, and equals then tells them apart.
        if (h == 0) {
            h = this.bytes.length + 1;

            for (int i = 0; i < this.bytes.length; ++i) {
                h += (this.bytes[i] & 255) * 37;
            }

            this.cachedHash = h;
        }

        return h;
    }
}
