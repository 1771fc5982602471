package com.garlalio.internal;

/** The collector of AndroidUtil.awaitSuspend: keeps the first value in holder, then stops the flow. */
public final class ContinuationManager {
    public final ValueHolder4 holder;

    public ContinuationManager(ValueHolder4 holder) {
        this.holder = holder;
    }

    public Object emit(Object value, Continuation2 continuation) {
        holder.value = value;
        throw new SuspendFailure(this);
    }
}
