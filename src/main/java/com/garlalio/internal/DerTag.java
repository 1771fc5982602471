package com.garlalio.internal;

/** DER identifier octets. */
public abstract class DerTag {
    /** A context-specific tag: class bits 10, the constructed bit, then the tag number. */
    public static byte of(boolean constructed, byte tagNumber) {
        return (byte) (0x80 | (constructed ? 0x20 : 0) | tagNumber);
    }
}
