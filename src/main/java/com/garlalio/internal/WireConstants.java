package com.garlalio.internal;

/**
 * Wire-format constant: a tag keeps the wire type in its low value bits.
 */
public final class WireConstants {
    public static final int value = 3;

    private WireConstants() {
    }
}
