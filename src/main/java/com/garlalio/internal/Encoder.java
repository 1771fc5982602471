/*
 * Base for closable encoders that turn flag pairs into frame bytes and report a size.
 */
package com.garlalio.internal;

public abstract class Encoder implements AutoCloseable {
    public abstract byte[] encodeFrame(boolean isReversed, boolean isDistinctGroup);

    public abstract int getSize();

    /**
     * Subclasses inherit the DEFAULT marker unless they override this.
     */
    public ReentrantCountMarker getDefaultState() {
        return ReentrantCountMarker.DEFAULT;
    }
}
