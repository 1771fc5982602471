/*
 * Marks a closed state with an optional cause. Two instances are equal when their causes are equal
 * under ObjectEquality.areEqual, and the hash follows the cause.
 */
package com.garlalio.internal;

public final class ClosedState extends FailureMarker {
    public final Throwable cause;

    public ClosedState(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof ClosedState) {
            Throwable closedOther = ((ClosedState) obj).cause;
            if (ObjectEquality.areEqual(this.cause, closedOther)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Throwable cause = this.cause;
        // A null cause hashes to 0, so all cause-less instances share one hash.
        if (cause != null) {
            return cause.hashCode();
        }
        return 0;
    }

    @Override
    public final String toString() {
        return "Closed(" + this.cause + ")";
    }
}
