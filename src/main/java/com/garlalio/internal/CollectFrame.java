package com.garlalio.internal;

/**
 * The suspended state of {@link AuthCallback#collect}: label 1 after the block suspended, saved
 * the collector frame to release; resuming sets label's sign bit and re-enters collect.
 */
public final class CollectFrame extends SuspendableContinuation {
    public final AuthCallback owner;
    public Object result;
    public int label;
    public SafeCollector saved;

    public CollectFrame(AuthCallback owner, Continuation2 completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.collect(saved.collector, this);
    }
}
