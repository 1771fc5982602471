package com.garlalio.internal;

/** The frame a flow block runs in: the collector that receives its values, in the collecting context. */
public final class SafeCollector extends SuspendableContinuation {
    public final ContinuationManager collector;

    public SafeCollector(ContinuationManager collector, CoroutineContext context) {
        super(null, context);
        this.collector = collector;
    }

    @Override
    public Object invokeSuspend(Object result) {
        return result;
    }
}
