package com.garlalio.internal;

/** Cell states and cell update results of ChannelImpl. */
public final class ChannelConstants {
    /** Cells per ChannelSegment. */
    public static final int SEGMENT_SIZE = 32;
    /** Cell: an element waits in the buffer. */
    public static final ChannelMarker BUFFERED = new ChannelMarker("BUFFERED");
    /** Cell: its element was taken. */
    public static final ChannelMarker DONE = new ChannelMarker("DONE_RCV");
    /** Cell: a receiver came before its sender wrote; the sender takes a new cell. */
    public static final ChannelMarker POISONED = new ChannelMarker("POISONED");
    /** Cell: its sender was cancelled or dropped. */
    public static final ChannelMarker INTERRUPTED_SEND = new ChannelMarker("INTERRUPTED_SEND");
    /** Cell: its receiver gave up waiting. */
    public static final ChannelMarker INTERRUPTED_RECEIVE = new ChannelMarker("INTERRUPTED_RCV");
    /** Result: the waiter was stored in the cell. */
    public static final ChannelMarker SUSPEND = new ChannelMarker("SUSPEND");
    /** Result: nothing to take yet and no waiter to store. */
    public static final ChannelMarker SUSPEND_NO_WAITER = new ChannelMarker("SUSPEND_NO_WAITER");
    /** Result: the cell is lost; take the next one. */
    /** An iterator found the channel closed with a cause. */
    public static final ChannelMarker CLOSED = new ChannelMarker("CLOSED");

    public static final ChannelMarker FAILED = new ChannelMarker("FAILED");

    private ChannelConstants() {
    }
}
