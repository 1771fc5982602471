package com.garlalio.internal;

/** A coroutine waiting in a CallbackTask's queue, and the owner it takes the permit for. */
public final class ScopeContext {
    public final ResumeToken continuation;
    public final Object owner;

    public ScopeContext(ResumeToken continuation, Object owner) {
        this.continuation = continuation;
        this.owner = owner;
    }
}
