/*
 * Supplies a Dependency on demand through its single get method.
 */
package com.garlalio.internal;

public interface DependencyProvider {
    Dependency get();
}
