/*
 * A single-method interface that returns a value as an untyped Object.
 */
package com.garlalio.internal;

public interface ValueProvider {
    Object getValue();
}
