/*
 * Unchecked exception with a message that keeps its ContinuationManager owner; owner.getClass()
 * throws NullPointerException when owner is null.
 */
package com.garlalio.internal;

public final class OwnedRuntimeException extends RuntimeException {

    public final ContinuationManager owner;

    public OwnedRuntimeException(ContinuationManager owner, String message) {
        super(message);
        owner.getClass();
        this.owner = owner;
    }
}
