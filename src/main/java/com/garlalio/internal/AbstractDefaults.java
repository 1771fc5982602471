/*
 * Abstract subclass of AbstractValue that exposes a shared zero default.
 */
package com.garlalio.internal;

public abstract class AbstractDefaults extends AbstractValue {
    public static final int DEFAULT_VALUE = 0;
}
