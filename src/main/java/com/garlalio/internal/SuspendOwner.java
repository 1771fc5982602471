package com.garlalio.internal;

/** Owner of a suspending call whose frame is SuspendContinuation2; the frame re-enters resume on resume. */
public interface SuspendOwner {
    Object resume(Object arg, Continuation2 continuation);
}
