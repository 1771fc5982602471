/*
 * Immutable record of a result plus an optional cancellation handler, cancellation callback,
 * resume token and cancellation cause. Two instances are equal, and hash the same, only when all
 * five fields match. The copy helper builds a new instance from an existing one, swapping in a
 * handler or a cause.
 */
package com.garlalio.internal;

public final class CompletionState {
    public final Object result;
    public final ErrorListener cancelHandler;
    public final FunctionThree onCancellation;
    public final Object idempotentResume;
    public final Throwable cancelCause;

    public CompletionState(Object result, ErrorListener cancelHandler, FunctionThree onCancellation, Object idempotentResume, Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        this.onCancellation = onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Masked constructor. Bit 2 drops cancelHandler, bit 4 drops onCancellation and bit 0x10 drops
     * cancelCause; idempotentResume is always null. For example, mask 6 keeps only result and
     * cancelCause.
     */
    public CompletionState(Object result, ErrorListener cancelHandler, FunctionThree onCancellation, Throwable cancelCause, int mask) {
        this(result, (mask & 2) != 0 ? null : cancelHandler, (mask & 4) != 0 ? null : onCancellation, null, (mask & 0x10) != 0 ? null : cancelCause);
    }

    /**
     * Copies result, onCancellation and idempotentResume from the source. The handler and cause
     * come from the arguments, except that bit 2 or bit 16 of i makes the source's own handler or
     * cause win.
     */
    public static CompletionState copy(CompletionState completionState, ErrorListener innerCompletionHandler, Throwable cause, int i) {
        Object obj = completionState.result;
        if ((i & 2) != 0) {
            innerCompletionHandler = completionState.cancelHandler;
        }
        ErrorListener errorListener = innerCompletionHandler;
        FunctionThree functionThree = completionState.onCancellation;
        Object obj2 = completionState.idempotentResume;
        if ((i & 16) != 0) {
            cause = completionState.cancelCause;
        }
        return new CompletionState(obj, errorListener, functionThree, obj2, cause);
    }

    @Override
    public final boolean equals(Object obj) {
        // The same instance is equal at once. Otherwise the fields are compared one by one with
        // null-aware equality, and the first mismatch returns false.
        if (this != obj) {
            if (!(obj instanceof CompletionState)) return false;
            CompletionState completionState = (CompletionState) obj;
            if (!ObjectEquality.areEqual(this.result, completionState.result)) {
                return false;
            }
            if (!ObjectEquality.areEqual(this.cancelHandler, completionState.cancelHandler)) {
                return false;
            }
            if (!ObjectEquality.areEqual(this.onCancellation, completionState.onCancellation)) {
                return false;
            }
            if (!ObjectEquality.areEqual(this.idempotentResume, completionState.idempotentResume)) {
                return false;
            }
            if (!ObjectEquality.areEqual(this.cancelCause, completionState.cancelCause)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        Object obj = this.result;
        // Hash built with the usual multiplier 31 over the five fields in declaration order, where
        // a null field adds 0. For example, if only result is set and its hash is h, the hash is
        // h*31^4.
        int hash = (obj == null ? 0 : obj.hashCode()) * 31;
        ErrorListener innerCompletionHandler = this.cancelHandler;
        int innerHash = (hash + (innerCompletionHandler == null ? 0 : innerCompletionHandler.hashCode())) * 31;
        FunctionThree functionThree = this.onCancellation;
        int innerHash2 = (innerHash + (functionThree == null ? 0 : functionThree.hashCode())) * 31;
        Object obj2 = this.idempotentResume;
        int t0 = (innerHash2 + (obj2 == null ? 0 : obj2.hashCode())) * 31;
        Throwable th = this.cancelCause;
        return t0 + (th != null ? th.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }
}
