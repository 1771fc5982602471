package com.garlalio.internal;

/** A dispatcher whose tasks run on the thread that drives it through processNextEvent. */
public abstract class CoroutineEventLoop extends DispatcherBase {
    /** The use-count step of a shared user; an unconfined user counts in the upper 32 bits. */
    public static final int SHARED_FLAG = 1;

    private long useCount;
    private boolean shared;

    /** Runs at most one task; returns 0 when more may be waiting, else how long to park (nanos). */
    public abstract long processNextEvent();

    private static long delta(boolean unconfined) {
        return unconfined ? 1L << 32 : SHARED_FLAG;
    }

    public final void incrementUseCount(boolean unconfined) {
        useCount += delta(unconfined);
        if (!unconfined) {
            shared = true;
        }
    }

    /** When the last user of a shared loop leaves, the thread drops it, so its next use makes a new one. */
    public final void decrementUseCount(boolean unconfined) {
        useCount -= delta(unconfined);
        if (useCount <= 0 && shared && EventLoopHolder.localEventLoop.get() == this) {
            EventLoopHolder.localEventLoop.remove();
        }
    }
}
