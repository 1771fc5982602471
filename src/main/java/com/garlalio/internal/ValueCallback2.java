/*
 * Abstract callback that receives a single untyped value.
 */
package com.garlalio.internal;

public abstract class ValueCallback2 {
    public abstract void accept(final Object value);
}
