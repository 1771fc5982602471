package com.garlalio.internal;

/** A coroutine scope: the context that coroutines started in it inherit. */
public interface Holder {
    CoroutineContext get();
}
