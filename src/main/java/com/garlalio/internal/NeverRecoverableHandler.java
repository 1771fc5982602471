package com.garlalio.internal;

/** The data store scope's job: a supervisor, so one failed child does not cancel the scope. */
public final class NeverRecoverableHandler extends ImmediateFuture {
    @Override
    public boolean childCancelled(Throwable cause) {
        return false;
    }
}
