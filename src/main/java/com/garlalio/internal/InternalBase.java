/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.garlalio.internal;

public abstract class InternalBase {
}
