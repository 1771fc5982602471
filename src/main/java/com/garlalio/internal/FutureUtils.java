package com.garlalio.internal;

import androidx.concurrent.futures.AbstractResolvableFuture;

/** Base of the app's settable futures; androidx's AbstractResolvableFuture does the work. */
public abstract class FutureUtils extends AbstractResolvableFuture {
    /** Whether a cancellation keeps the canceller's stack trace as its cause; off by default. */
    public static final boolean enabled =
            Boolean.getBoolean("guava.concurrent.generate_cancellation_cause");
}
