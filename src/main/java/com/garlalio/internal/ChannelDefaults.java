/*
 * Holds a channel buffer size read once at class load from the property
 * kotlinx.coroutines.channels.defaultBuffer, with 64 and the range 1 to 2147483646 as the further
 * arguments.
 */
package com.garlalio.internal;

public final class ChannelDefaults {
    public static final ChannelDefaults INSTANCE = new ChannelDefaults();
    public static final int DEFAULT_BUFFER;

    static {
        long value = MediaStoreWriter.getIntProperty("kotlinx.coroutines.channels.defaultBuffer", 64, 1, 2147483646);
        DEFAULT_BUFFER = (int) value;
    }
}
