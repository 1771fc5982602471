package com.garlalio.internal;

/** A dispatcher whose tasks run on the thread that drives it through processNextEvent. */
public abstract class CoroutineEventLoop extends DispatcherBase {
    /** Runs at most one task; returns 0 when more may be waiting, else how long to park (nanos). */
    public abstract long processNextEvent();
}
