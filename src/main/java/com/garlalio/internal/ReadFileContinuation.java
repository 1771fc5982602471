/*
 * Continuation object for SuspendState.readFile that keeps the step label, the last result and the
 * stream and buffer in use between resumptions.
 */
package com.garlalio.internal;

import java.io.FileInputStream;

public final class ReadFileContinuation extends SuspendableContinuation {
    public int label;
    public Object result;
    public final SuspendState owner;
    public Object buffer;
    public FileInputStream stream;

    public ReadFileContinuation(SuspendState owner, SuspendableContinuation value) {
        super(value);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit of label before re-entering readFile with this same object; the OR
        // leaves the lower bits untouched.
        this.label |= Integer.MIN_VALUE;
        Object s = SuspendState.readFile(this.owner, this);
        return s;
    }
}
