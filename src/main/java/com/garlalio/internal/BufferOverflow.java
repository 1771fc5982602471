package com.garlalio.internal;

/** What a channel with a full buffer does with a new item. */
public enum BufferOverflow {
    /** The sender waits for room. */
    SUSPEND,
    /** The oldest buffered item is dropped. */
    DROP_OLDEST
}
