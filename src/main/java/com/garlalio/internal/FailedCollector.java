package com.garlalio.internal;

/** A collector that already failed: every emission rethrows its error. */
public final class FailedCollector implements AtomicFunction {
    public final Throwable error;

    public FailedCollector(Throwable error) {
        this.error = error;
    }

    @Override
    public void emit(Object value) throws Throwable {
        throw error;
    }
}
