package com.garlalio.internal;

/**
 * Default limits of the protocol-buffer reader.
 */
public final class ProtoDefaults {
    /** How deeply groups and messages may nest before parsing gives up. */
    public static final int defaultLimit = 100;

    private ProtoDefaults() {
    }
}
