/*
 * Wraps a Throwable as a serializable value whose equality, hash and text all come from that
 * throwable.
 */
package com.garlalio.internal;

import java.io.Serializable;

public final class FailureResult implements Serializable {
    public final Throwable exception;

    public FailureResult(Throwable exception) {
        // Calling getClass() throws NullPointerException for a null argument, so a null throwable
        // is rejected at construction.
        exception.getClass();
        this.exception = exception;
    }

    @Override
    public final boolean equals(Object obj) {
        // Equal only to another FailureResult whose throwable ObjectEquality.areEqual accepts.
        return obj instanceof FailureResult && ObjectEquality.areEqual(this.exception, ((FailureResult) obj).exception);
    }

    @Override
    public final int hashCode() {
        return this.exception.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.exception + ")";
    }
}
