package com.garlalio.internal;

/** The sending side of a channel, as a producer coroutine offers it to its block. */
public interface SendScope {
    Object trySend(Object element);

    /** Returns Unit once the element is handed over, or COROUTINE_SUSPENDED until then. */
    Object send(Object element, Continuation2 continuation);
}
