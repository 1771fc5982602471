package com.garlalio.internal;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/** State of a job or continuation that completed with a failure. */
public class CompletedExceptionally {
    private static final AtomicIntegerFieldUpdater HANDLED =
            AtomicIntegerFieldUpdater.newUpdater(CompletedExceptionally.class, "handled");
    public final Throwable cause;
    private volatile int handled;

    public CompletedExceptionally(Throwable cause, boolean handled) {
        this.cause = cause;
        this.handled = handled ? 1 : 0;
    }

    public final boolean isHandled() {
        return this.handled != 0;
    }

    /** True only for the first caller, so a failure is reported once. */
    public final boolean makeHandled() {
        return HANDLED.compareAndSet(this, 0, 1);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '[' + this.cause + ']';
    }
}
