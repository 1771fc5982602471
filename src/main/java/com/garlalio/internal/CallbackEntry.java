package com.garlalio.internal;

/**
 * One registered callback in a listener list; FilterPredicate kinds 5 to 7 find an entry by the
 * identity of its callback.
 */
public final class CallbackEntry {
    public final Object callback;

    public CallbackEntry(Object callback) {
        this.callback = callback;
    }
}
