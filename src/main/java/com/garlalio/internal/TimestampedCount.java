package com.garlalio.internal;

/** A running count of events and the time of the last one; -1 means no event yet. */
public final class TimestampedCount {
    public long timestampMillis = -1L;
    public int count;
}
