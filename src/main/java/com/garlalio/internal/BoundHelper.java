/*
 * Forwards a parent context and flag to CoroutineContinuation and adds the AsyncResult type.
 */
package com.garlalio.internal;

public class BoundHelper extends CoroutineContinuation implements AsyncResult {

    public BoundHelper(CoroutineContext parentContext, boolean z) {
        super(parentContext, z);
    }
}
