package com.garlalio.internal;

/** One awaited job's entry: the handle of the completion handler registered on that job. */
public final class DisposableEntry {
    public DisposableHandle disposable;
}
