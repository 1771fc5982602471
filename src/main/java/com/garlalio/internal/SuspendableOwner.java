package com.garlalio.internal;

/** Owner of a suspending call whose frame is SuspendResumeState; the frame re-enters runSuspend on resume. */
public interface SuspendableOwner {
    Object runSuspend(Object arg, Continuation2 continuation);
}
