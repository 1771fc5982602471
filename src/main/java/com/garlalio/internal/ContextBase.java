/*
 * Abstract BinderStub subclass marked with ContextMarker; it passes null to the parent
 * constructor, and DEFAULT_FLAGS is always 0.
 */
package com.garlalio.internal;

public abstract class ContextBase extends BinderStub implements ContextMarker {

    public static final int DEFAULT_FLAGS;

    static {
        DEFAULT_FLAGS = 0;
    }

    protected ContextBase() {
        super(null);
    }
}
