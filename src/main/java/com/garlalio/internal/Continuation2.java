/*
 * Continuation contract: it exposes a CoroutineContext and accepts a result through resumeWith.
 */
package com.garlalio.internal;

public interface Continuation2 {
    CoroutineContext getContext();

    void resumeWith(Object obj);
}
