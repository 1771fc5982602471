/*
 * Pairs a TypedMarker with a scope, unwrapping a ScopedDelegate argument so delegate is never
 * itself a ScopedDelegate.
 */
package com.garlalio.internal;

public final class ScopedDelegate implements TypedMarker {

    public final ActivityResultFunction scope;

    public final TypedMarker delegate;

    public ScopedDelegate(TypedMarker delegate, ActivityResultFunction scope) {
        // Throws on a null delegate.
        delegate.getClass();
        this.scope = scope;
        this.delegate = delegate instanceof ScopedDelegate ? ((ScopedDelegate) delegate).delegate : delegate;
    }
}
