/*
 * Resume frame for LicenseStorage.load: it stores the resumed value, flags label and calls load
 * again with itself as the continuation.
 */
package com.garlalio.internal;

public final class ResumeContinuation extends SuspendableContinuation {
    public int label;
    public LicenseStorage lastCall;
    public final LicenseStorage owner;
    public Object result;

    public ResumeContinuation(LicenseStorage licenseStorage, SuspendableContinuation suspendableContinuation) {
        super(suspendableContinuation);
        this.owner = licenseStorage;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this call as a resumption before load runs again.
        this.label |= Integer.MIN_VALUE;
        return this.owner.load(this);
    }
}
