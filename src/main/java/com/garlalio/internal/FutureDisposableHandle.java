package com.garlalio.internal;

import java.util.concurrent.Future;

/** Disposing cancels the scheduled future without interrupting a run in progress. */
public final class FutureDisposableHandle implements DisposableHandle {
    private final Future future;

    public FutureDisposableHandle(Future future) {
        this.future = future;
    }

    @Override
    public void dispose() {
        this.future.cancel(false);
    }

    @Override
    public String toString() {
        return "DisposableFutureHandle[" + this.future + ']';
    }
}
