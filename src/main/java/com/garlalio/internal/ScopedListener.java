/*
 * Interface that extends BaseListener and declares no members of its own.
 */
package com.garlalio.internal;

public interface ScopedListener extends BaseListener {
}
