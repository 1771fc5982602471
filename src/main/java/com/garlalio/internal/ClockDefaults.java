/*
 * Final subclass of FutureUtils that adds no members and only inherits what FutureUtils provides.
 */
package com.garlalio.internal;

public final class ClockDefaults extends FutureUtils {
}
