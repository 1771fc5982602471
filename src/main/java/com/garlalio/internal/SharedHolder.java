package com.garlalio.internal;

/** Three values shared as one reference: a completion handler with its owner and state. */
public final class SharedHolder {
    public final Object handler;
    public final Object owner;
    public final Object state;

    public SharedHolder(Object handler, Object owner, Object state) {
        this.handler = handler;
        this.owner = owner;
        this.state = state;
    }
}
