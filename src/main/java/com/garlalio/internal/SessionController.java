package com.garlalio.internal;

/** Owner of a suspending session call; SuspendContinuation is its frame and re-enters execute on resume. */
public interface SessionController {
    Object execute(Object arg, Continuation2 continuation);
}
