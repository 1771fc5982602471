package com.garlalio.internal;

/** A channel waiter that, once parked in a segment cell, removes itself from that cell when cancelled. */
public interface SegmentCleanup {
    void cleanup(ChannelSegment segment, int index);
}
