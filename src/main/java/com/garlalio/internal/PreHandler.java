/*
 * Context element registered under CoroutineKeys.KEY whose volatile field starts out pointing at
 * the instance itself.
 */
package com.garlalio.internal;

public final class PreHandler extends ContextElement implements ContextElement2 {
    private volatile Object _preHandler;

    public PreHandler() {
        super(CoroutineKeys.KEY);
        this._preHandler = this;
    }
}
