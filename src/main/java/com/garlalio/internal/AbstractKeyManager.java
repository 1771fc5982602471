/*
 * Declares an empty abstract subclass of Source that adds no members of its own.
 */
package com.garlalio.internal;

public abstract class AbstractKeyManager extends Source {
}
