package com.garlalio.internal;

import java.util.concurrent.CancellationException;

/** A coroutine ran past its time limit; coroutine is the one that timed out, or null. */
public final class TimeoutException2 extends CancellationException {
    public final CoroutineJob coroutine;

    public TimeoutException2(String message, CoroutineJob coroutine) {
        super(message);
        this.coroutine = coroutine;
    }
}
