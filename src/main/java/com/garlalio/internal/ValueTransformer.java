/*
 * Single-method interface that maps a ComponentContainer to a resulting object.
 */
package com.garlalio.internal;

public interface ValueTransformer {
    Object transform(ComponentContainer container);
}
