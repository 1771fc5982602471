/*
 * Empty final class with no fields or methods.
 */
package com.garlalio.internal;

public final class EmptyHolder2 {
}
