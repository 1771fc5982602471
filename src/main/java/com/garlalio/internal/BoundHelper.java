package com.garlalio.internal;

public class BoundHelper extends CoroutineContinuation implements AsyncResult {

    public BoundHelper(ParentContext parentContext, boolean z) {
        super(parentContext, z);
    }
}
