/*
 * Holds a failure Throwable that can never be null; the static block builds one instance around a
 * FutureFailure and keeps no reference to it.
 */
package com.garlalio.internal;

public final class FailureHolder {
    public final Throwable failure;

    static {
        new FailureHolder(new FutureFailure("Failure occurred while trying to finish a future."));
    }

    public FailureHolder(Throwable failure) {
        // reading the flag makes sure FutureUtils is initialized
        boolean enabled = FutureUtils.enabled;
        // getClass throws NullPointerException on null, which rejects a null failure before it is
        // stored.
        failure.getClass();
        this.failure = failure;
    }
}
