/*
 * Continuation that, when resumed, stores the incoming result, flags its label and hands itself
 * back to the Dispatcher it was built with.
 */
package com.garlalio.internal;

public final class ResumeContinuation2 extends SuspendableContinuation {
    public Frame frame;
    public Object result;
    public int label;
    public final Dispatcher scope;
    public Dispatcher dispatcher;
    public CoroutineJob job;

    public ResumeContinuation2(Dispatcher dispatcher, Continuation2 action) {
        super(action);
        this.scope = dispatcher;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets only the sign bit, keeping whatever value the lower bits of label already hold.
        this.label |= Integer.MIN_VALUE;
        return this.scope.execute(null, this);
    }
}
